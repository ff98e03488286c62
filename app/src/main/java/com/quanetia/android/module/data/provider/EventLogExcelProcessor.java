/*
 * Exports verification event logs to an Excel workbook inside a newly created folder. The public
 * writeEventLog names the folder from the command, the total record count and the current date,
 * and creates four image subfolders. It then calls the private writeEventLog, which builds the
 * workbook, fills the 1:N sheet, adds the 1:1 sheet only when the app config reports ID reader
 * support, and writes the file. Each sheet builder sets column widths, writes a green header row,
 * then adds one row per bean. It asks the sheet object for each cell's text, and image cells get
 * relative file hyperlinks into the subfolders. The caller gets the folder path back, or null if
 * any step fails.
 */
package com.quanetia.android.module.data.provider;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.common.R;
import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.util.Date;
import com.quanetia.android.util.SimpleDateFormat;
import com.quanetia.android.workbook.excel.ExcelUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public final class EventLogExcelProcessor {
    /**
     * The workbook is saved as eventlog_<dateStr>.xlsx, and the full path including this suffix is
     * what ExcelUtils.getExcelType receives to choose the workbook type.
     */
    private static final String EVENT_LOG_FILE_PREFIX = "eventlog_";
    private static final String EVENT_LOG_FILE_SUFFIX = ".xlsx";
    /**
     * These are the subfolder names for copied images: the 1:N sheet uses photo1 and picture1, the
     * 1:1 sheet photo2 and picture2. They also start the relative path written into the image
     * cells, so renaming one changes both the folder and the links.
     */
    private static final String EVENT_LOG_PHOTO_FOLDER = "photo1";
    private static final String EVENT_LOG_PICTURE_FOLDER = "picture1";
    private static final String EVENT_LOG_IDPHOTO_FOLDER = "photo2";
    private static final String EVENT_LOG_IDPICTURE_FOLDER = "picture2"; 

    private EventLogExcelProcessor() {
    }

    /**
     * Fills a new sheet, named from a resource formatted with dateStr, with the 1:N log rows. A
     * null sheet object is replaced by an empty one, giving only widths and headers. Row 0 holds
     * the header only when getColumnNum is above zero, and data rows follow at the next index. The
     * caller's bean list is cleared at the end, so the same object cannot be exported again with
     * its rows.
     */
    private static void createVerificationLogSheet(final Context context, final Workbook workbook, VerificationLogSheet mEventLogSheet, final String dateStr, final String saveFolderPath) {
        int rowIndex = 0;
        final String sheetName = context.getString(R.string.verification_log_sheet_name, dateStr);
        final Sheet sheet = ExcelUtils.createSheet(workbook, sheetName);
        // Write cell style information
        if (mEventLogSheet == null) {
            mEventLogSheet = new VerificationLogSheet();
        }

        final List<Integer> widthDate = mEventLogSheet.getColWidth();
        if (widthDate != null && !widthDate.isEmpty()) {
            for (int i = 0, size = widthDate.size(); i < size; ++i) {
                final int colWidth = widthDate.get(i);
                if (colWidth > 0) {
                    // POI widths are in 1/256 of a character, so a width of 36 becomes 9216.
                    // Entries of zero or less keep the default width.
                    sheet.setColumnWidth(i, (colWidth) * 256);
                }
            }
            widthDate.clear();
        }

        // Write head
        final List<String> heads = mEventLogSheet.getHeadName(context);
        final int columnNum = mEventLogSheet.getColumnNum();
        if (columnNum > 0) {
            final CellStyle headCellStyle = ExcelUtils.createHeadCellStyle(workbook);
            headCellStyle.setFillForegroundColor(IndexedColors.GREEN.getIndex());
            headCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
            // Create one row
            final Row row = ExcelUtils.createRow(sheet, rowIndex++);
            Cell cell;
            for (int i = 0; i < columnNum; i++) {
                cell = ExcelUtils.createCell(row, i);
                // heads needs at least columnNum entries or get throws; VerificationLogSheet
                // returns exactly 12 names for 12 columns.
                if (heads.get(i) != null) {
                    cell.setCellValue(heads.get(i));
                } else {
                    cell.setCellValue("");
                }
                cell.setCellStyle(headCellStyle);
            }
            heads.clear();
        }

        final CellStyle cellStyle = ExcelUtils.createDefaultCellStyle(workbook);
        // set the data format of cell is String
        cellStyle.setDataFormat(workbook.createDataFormat().getFormat("@"));
        final CellStyle hylinkStyle = ExcelUtils.createDefaultHylinkStyle(workbook);
        final CreationHelper creationHelper = workbook.getCreationHelper();
        int columnNum1 = mEventLogSheet.getColumnNum();
        final List<VerificationLogSheet.EventLogBean> eventLogBeans = mEventLogSheet.getEventLogBeanList();
        for (final VerificationLogSheet.EventLogBean eventLogBean : eventLogBeans) {
            final Row row = ExcelUtils.createRow(sheet, rowIndex++);
            for (int i = 0; i < columnNum1; i++) {
                // For the two image columns, getColData also copies the image into saveFolderPath,
                // so this call touches the file system for each row. It returns a path relative to
                // the save folder, such as photo1/img_01.jpg.
                final String cellValue = mEventLogSheet.getColData(eventLogBean, i, saveFolderPath, EVENT_LOG_PHOTO_FOLDER, EVENT_LOG_PICTURE_FOLDER);
                final Cell cell = ExcelUtils.createCell(row, i);
                // A non-empty image path becomes a file hyperlink. The address is relative and the
                // .xlsx is saved in the folder that holds the image subfolders, so the link
                // resolves next to the workbook. An empty path falls through to the plain text
                // branch.
                if (i == VerificationLogSheet.EventLogBean.COLUMN_INDEX_PHOTO_PATH && !TextUtils.isEmpty(cellValue)) {
                    cell.setCellValue(cellValue);
                    final Hyperlink link = creationHelper.createHyperlink(Hyperlink.LINK_FILE);
                    link.setAddress(cellValue);
                    cell.setHyperlink(link);
                    cell.setCellStyle(hylinkStyle);
                } else if (i == VerificationLogSheet.EventLogBean.COLUMN_INDEX_PICTURE_PATH && !TextUtils.isEmpty(cellValue)) {
                    cell.setCellValue(cellValue);
                    final Hyperlink link = creationHelper.createHyperlink(Hyperlink.LINK_FILE);
                    link.setAddress(cellValue);
                    cell.setHyperlink(link);
                    cell.setCellStyle(hylinkStyle);
                } else {
                    if (cellValue != null) {
                        ExcelUtils.setCellValueByType(cell, Cell.CELL_TYPE_STRING, cellValue);
                    } else {
                        cell.setCellValue("");
                    }
                    cell.setCellStyle(cellStyle);
                }
            }
        }
        // Clearing the beans and asking for garbage collection and finalization releases row data
        // before the next sheet is built; it also leaves the caller's sheet object empty.
        eventLogBeans.clear();
        Runtime.getRuntime().gc();
        System.runFinalization();
    }


    /**
     * Follows the same steps as createVerificationLogSheet for the 1:1 logs, using the ID sheet
     * name resource and its own subfolders.
     */
    private static void createIDVerifyLogSheet(final Context context, final Workbook workbook, IDVerifyLogSheet VerifySheet, final String dateStr, final String saveFolderPath) {
        int rowIndex = 0;
        final String sheetName = context.getString(R.string.id_verify_log_sheet_name, dateStr);
        final Sheet sheet = ExcelUtils.createSheet(workbook, sheetName);
        // Write cell style information
        if (VerifySheet == null) {
            VerifySheet = new IDVerifyLogSheet();
        }

        final List<Integer> widthDate = VerifySheet.getColWidth();
        if (widthDate != null && !widthDate.isEmpty()) {
            for (int i = 0, size = widthDate.size(); i < size; ++i) {
                final int colWidth = widthDate.get(i);
                if (colWidth > 0) {
                    sheet.setColumnWidth(i, (colWidth) * 256);
                }
            }
            widthDate.clear();
        }

        // Write head
        final List<String> heads = VerifySheet.getHeadName(context);
        final int columnNum = VerifySheet.getColumnNum();
        if (columnNum > 0) {
            final CellStyle headCellStyle = ExcelUtils.createHeadCellStyle(workbook);
            headCellStyle.setFillForegroundColor(IndexedColors.GREEN.getIndex());
            headCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
            // Create one row
            final Row row = ExcelUtils.createRow(sheet, rowIndex++);
            Cell cell;
            for (int i = 0; i < columnNum; i++) {
                cell = ExcelUtils.createCell(row, i);
                if (heads.get(i) != null) {
                    cell.setCellValue(heads.get(i));
                } else {
                    cell.setCellValue("");
                }
                cell.setCellStyle(headCellStyle);
            }
            heads.clear();
        }

        final CellStyle cellStyle = ExcelUtils.createDefaultCellStyle(workbook);
        // set the data format of cell is String
        cellStyle.setDataFormat(workbook.createDataFormat().getFormat("@"));
        final CellStyle hylinkStyle = ExcelUtils.createDefaultHylinkStyle(workbook);
        final CreationHelper creationHelper = workbook.getCreationHelper();
        int columnNum1 = VerifySheet.getColumnNum();
        final List<IDVerifyLogSheet.EventLogBean> eventLogBeans = VerifySheet.getEventLogBeanList();
        for (final IDVerifyLogSheet.EventLogBean eventLogBean : eventLogBeans) {
            final Row row = ExcelUtils.createRow(sheet, rowIndex++);
            for (int i = 0; i < columnNum1; i++) {
                // Images for this sheet go to photo2 and picture2, which keeps them apart from the
                // 1:N images under the same save folder.
                final String cellValue = VerifySheet.getColData(eventLogBean, i, saveFolderPath, EVENT_LOG_IDPHOTO_FOLDER, EVENT_LOG_IDPICTURE_FOLDER);
                final Cell cell = ExcelUtils.createCell(row, i);
                if (i == IDVerifyLogSheet.EventLogBean.COLUMN_INDEX_PHOTO_PATH && !TextUtils.isEmpty(cellValue)) {
                    cell.setCellValue(cellValue);
                    final Hyperlink link = creationHelper.createHyperlink(Hyperlink.LINK_FILE);
                    link.setAddress(cellValue);
                    cell.setHyperlink(link);
                    cell.setCellStyle(hylinkStyle);
                } else if (i == IDVerifyLogSheet.EventLogBean.COLUMN_INDEX_PICTURE_PATH && !TextUtils.isEmpty(cellValue)) {
                    cell.setCellValue(cellValue);
                    final Hyperlink link = creationHelper.createHyperlink(Hyperlink.LINK_FILE);
                    link.setAddress(cellValue);
                    cell.setHyperlink(link);
                    cell.setCellStyle(hylinkStyle);
                } else {
                    if (cellValue != null) {
                        ExcelUtils.setCellValueByType(cell, Cell.CELL_TYPE_STRING, cellValue);
                    } else {
                        cell.setCellValue("");
                    }
                    cell.setCellStyle(cellStyle);
                }
            }
        }
        eventLogBeans.clear();
        Runtime.getRuntime().gc();
        System.runFinalization();
    }

    /**
     * Write the event log to Excel
     *
     * @param context
     * @param filePath       output file path
     * @param VerificationSheet 1:N logs
     * @param IDVerifySheet     1:1 logs
     * @param dateStr
     * @param saveFolderPath
     * @param type           excel type
     */
    private static boolean writeEventLog(final Context context, final String filePath, VerificationLogSheet VerificationSheet, IDVerifyLogSheet IDVerifySheet, final String dateStr, final String saveFolderPath, final int type) {
        // Stays true unless opening or writing the file throws an IOException. Runtime exceptions
        // from sheet building are not caught here and reach the caller.
        boolean ret = true;
        // An empty or null path returns false before any workbook is created.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        FileOutputStream fileOutputStream = null;
        Workbook workbook = null;
        try {
            workbook = ExcelUtils.createWorkbook(type);
            // write 1:N logs excel
            createVerificationLogSheet(context, workbook, VerificationSheet, dateStr, saveFolderPath);
            // Check if the device supports ID reader and write the 1:1 logs
            if (AppConfig.getDefault().isIdReaderFeatureSupported()) {
                createIDVerifyLogSheet(context, workbook, IDVerifySheet, dateStr, saveFolderPath);
            }
            // The file is opened only after all sheets are built, so an exception while building
            // leaves no .xlsx from this call.
            fileOutputStream = new FileOutputStream(filePath);
            workbook.write(fileOutputStream);
        } catch (final FileNotFoundException e) {
            ret = false;
            e.printStackTrace();
        } catch (final IOException e) {
            ret = false;
            e.printStackTrace();
        } finally {
            // The stream is closed before the workbook. Close failures are swallowed, so they
            // never change ret.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (final IOException ignored) {
                }
            }
            if (null != workbook) {
                try {
                    workbook.close();
                } catch (final IOException ignored) {
                }
            }
            // For streaming workbooks, dispose deletes the temporary files SXSSF keeps on disk for
            // flushed rows.
            if (workbook instanceof SXSSFWorkbook) {
                ((SXSSFWorkbook) workbook).dispose();
            }
        }
        return ret;
    }

    /**
     * Returns the absolute path of the new export folder. It returns null when baseFolder is null,
     * both sheets are null or empty, any folder cannot be created, or the workbook fails to write.
     */
    public static String writeEventLog(final Context context,
                                       final String command,
                                       final File baseFolder,
                                       final String dateFormat,
                                       final String splitRegex,
                                       final VerificationLogSheet VerificationSheet,
                                       final IDVerifyLogSheet IDVerifySheet) {
        if (baseFolder == null) {
            return null;
        }
        // count adds both sheets, for example 5 verification rows plus 3 ID rows gives 8, which
        // goes into the folder name.
        final int count = (VerificationSheet != null ? VerificationSheet.size() : 0) + (IDVerifySheet != null ? IDVerifySheet.size() : 0);
        // Return if no event log
        if (count <= 0) {
            return null;
        }
        String result = null;
        final String dateStr = new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date());
        // With command "export", splitRegex "_" and count 8, the folder is export_8_<dateStr>. The
        // dateFormat output becomes part of both the folder and the file name.
        final File saveFolder = new File(baseFolder, command + splitRegex + count + splitRegex + dateStr);
        final File saveFile = new File(saveFolder, EVENT_LOG_FILE_PREFIX + dateStr + EVENT_LOG_FILE_SUFFIX);
        // mkdirs also returns false when the folder already exists. A second export with the same
        // command, count and timestamp therefore returns null instead of overwriting.
        if (!saveFolder.mkdirs()) {// create an application folder specifically
            return result;
        }

        // All four image subfolders are created before writing, because getColData copies images
        // into them while rows are built. A failure here returns null and leaves the folders made
        // so far in place.
        final File picFolder = new File(saveFolder, EVENT_LOG_PHOTO_FOLDER);
        if (!picFolder.mkdirs()) {// create  one secondary folder for storing event log photo
            return result;
        }
        final File logofolder = new File(saveFolder, EVENT_LOG_PICTURE_FOLDER);
        if (!logofolder.mkdirs()) {// create  one secondary folder for storing event logo
            return result;
        }
        final File idpicFolder = new File(saveFolder, EVENT_LOG_IDPHOTO_FOLDER);
        if (!idpicFolder.mkdirs()) {// create  one secondary folder for storing ID picture photo
            return result;
        }
        final File idpicoFolder = new File(saveFolder, EVENT_LOG_IDPICTURE_FOLDER);
        if (!idpicoFolder.mkdirs()) {// create one secondary folder for storing ID picture photo
            return result;
        }

        // The save folder is passed as saveFolderPath, so copied images land beside the .xlsx and
        // the relative hyperlinks match.
        if (writeEventLog(context, saveFile.getAbsolutePath(), VerificationSheet, IDVerifySheet, dateStr, saveFolder.getAbsolutePath(), ExcelUtils.getExcelType(saveFile.getAbsolutePath()))) {
            result = saveFolder.getAbsolutePath();
        }
        return result;
    }
}
