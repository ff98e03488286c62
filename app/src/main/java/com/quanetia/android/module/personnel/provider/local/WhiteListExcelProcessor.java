/*
 * Converts between a whitelist of personnel records and a spreadsheet file through Apache POI.
 * Reading opens the file, treats row 0 as the header, and turns each later row into a
 * WhiteListUserBean by column position via fillUserBean, collecting the beans in a WhiteListSheet.
 * Writing goes the other way: the public writeUser makes a fresh timestamped folder and file name,
 * and the private writeUser builds a workbook with column widths, a styled header row and one
 * text-formatted row per bean, then saves it. Both paths take column order from the
 * WhiteListUserBean index constants, so reading a written file maps each cell back to the same
 * field.
 */
package com.quanetia.android.module.personnel.provider.local;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.module.personnel.R;
import com.quanetia.android.util.Date;
import com.quanetia.android.util.SimpleDateFormat;
import com.quanetia.android.workbook.excel.ExcelUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public final class WhiteListExcelProcessor {

    /**
     * The folder and the file names are both this prefix plus the timestamp; only the file also
     * gets the suffix.
     */
    private static final String WHITELIST_FILE_PREFIX = "whiteList_";
    private static final String WHITELIST_FILE_SUFFIX = ".xlsx";
    /**
     * The timestamp has one-second resolution, so two exports within the same second produce the
     * same folder name, which the mkdirs check in writeUser then refuses.
     */
    private static final String WHITELIST_FILE_DATE_FORMAT = "yyyyMMdd-HHmmss";

    private WhiteListExcelProcessor() {
    }

    /**
     * Copies one cell into the matching bean field, chosen by column position through the
     * WhiteListUserBean constants. The name column is read with getCellAsString2 and every other
     * column with getCellAsString. Any index outside 0 to 8 falls to the empty default and is
     * ignored, so extra spreadsheet columns are harmless.
     */
    private static void fillUserBean(WhiteListSheet.WhiteListUserBean userBean, Row row, int colIndex, FormulaEvaluator mFormulaEvaluator) {
        switch (colIndex) {
            case WhiteListSheet.WhiteListUserBean.COLUMN_NAME_INDEX:
                userBean.setIndex(ExcelUtils.getCellAsString(row, colIndex, mFormulaEvaluator));
                break;
            case WhiteListSheet.WhiteListUserBean.COLUMN_NAME_FULL_NAME:
                userBean.setName(ExcelUtils.getCellAsString2(row, colIndex, mFormulaEvaluator));
                break;
            case WhiteListSheet.WhiteListUserBean.COLUMN_NAME_IDENTITY_NUMBER:
                userBean.setIdentityNumber(ExcelUtils.getCellAsString(row, colIndex, mFormulaEvaluator));
                break;
            case WhiteListSheet.WhiteListUserBean.COLUMN_NAME_GENDER:
                userBean.setGender(ExcelUtils.getCellAsString(row, colIndex, mFormulaEvaluator));
                break;
            case WhiteListSheet.WhiteListUserBean.COLUMN_NAME_NATIONALITY:
                userBean.setNationality(ExcelUtils.getCellAsString(row, colIndex, mFormulaEvaluator));
                break;
            case WhiteListSheet.WhiteListUserBean.COLUMN_NAME_START_DATE:
                userBean.setStart_date(ExcelUtils.getCellAsString(row, colIndex, mFormulaEvaluator));
                break;
            case WhiteListSheet.WhiteListUserBean.COLUMN_NAME_END_DATE:
                userBean.setEnd_date(ExcelUtils.getCellAsString(row, colIndex, mFormulaEvaluator));
                break;
            case WhiteListSheet.WhiteListUserBean.COLUMN_NAME_END_USAGE_COUNT:
                userBean.setUsage_count(ExcelUtils.getCellAsString(row, colIndex, mFormulaEvaluator));
                break;
            case WhiteListSheet.WhiteListUserBean.COLUMN_INDEX_CREATE_TIME:
                userBean.setCreateTime(ExcelUtils.getCellAsString(row, colIndex, mFormulaEvaluator));
                break;
            default:

        }
    }

    /**
     * Parses the first sheet into a WhiteListSheet. It returns null when fileExcel is null, or
     * when opening or parsing throws IOException or InvalidFormatException. excelType goes
     * straight to ExcelUtils.createWorkbook to pick the workbook kind. parentFileFolder must be
     * non-null whenever a data row exists, because its absolute path is stored on every bean.
     */
    public static WhiteListSheet readUsers(File fileExcel, File parentFileFolder, int excelType) {
        if (fileExcel == null) {
            return null;
        }
        FileInputStream in = null;
        Workbook mWorkBook = null;
        try {
            in = new FileInputStream(fileExcel);
            mWorkBook = ExcelUtils.createWorkbook(excelType, in);
            Sheet readSheet = mWorkBook.getSheetAt(0);
            WhiteListSheet result = new WhiteListSheet();
            int rowCount = readSheet.getPhysicalNumberOfRows();
            int headColCount = 0;
            int i = 0;
            // A non-empty sheet is assumed to begin with a header row, so data is read from row 1.
            // The header's physical cell count fixes how many columns each row is read from; for
            // example, a 9-cell header makes every row read columns 0 to 8.
            if (rowCount > 0) {
                i = 1;
                Row headRow = readSheet.getRow(0);
                headColCount = headRow != null ? headRow.getPhysicalNumberOfCells() : 0;
            }
            FormulaEvaluator mFormulaEvaluator = mWorkBook.getCreationHelper().createFormulaEvaluator();
            // getLastRowNum is inclusive, and rows may be absent between entries, so missing rows
            // are skipped rather than ending the loop.
            for (; i <= readSheet.getLastRowNum(); i++) {
                Row currentRow = readSheet.getRow(i);
                if (currentRow == null) continue;
                // When there is no usable header, the row's own physical cell count is used
                // instead.
                int cellCount = headColCount > 0 ? headColCount : currentRow.getPhysicalNumberOfCells();
                WhiteListSheet.WhiteListUserBean currentUser = new WhiteListSheet.WhiteListUserBean();
                currentUser.setParentFileFolder(parentFileFolder.getAbsolutePath());
                int j = 0;
                while (j < cellCount) {
                    fillUserBean(currentUser, currentRow, j, mFormulaEvaluator);
                    j++;
                }
                result.addUserBean(currentUser);
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidFormatException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on success too, so the stream and workbook are closed even
            // after result has been returned.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mWorkBook != null) {
                try {
                    mWorkBook.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static WhiteListSheet readUsers(File fileExcel) {
        return readUsers(fileExcel, fileExcel.getParentFile(), ExcelUtils.getExcelType(fileExcel.getAbsolutePath()));
    }

    /**
     * Builds the workbook and saves it to fileName. It returns true only after the write and flush
     * succeed, and false on empty input or on a file or I/O error. The width list, header list and
     * column count from WhiteListSheet must agree on column order; each has nine entries.
     */
    private static boolean writeUser(Context context, String fileName, WhiteListSheet whiteListSheet, String timestamp, String parentFilePath, int excelType) {
        if (TextUtils.isEmpty(fileName) || (whiteListSheet == null) || (whiteListSheet.isEmpty())) return false;
        Workbook mWorkBook = null;
        FileOutputStream out = null;

        try {
            mWorkBook = ExcelUtils.createWorkbook(excelType);
            // The sheet title comes from a string resource formatted with the timestamp.
            Sheet mSheet = ExcelUtils.createSheet(mWorkBook, context.getString(R.string.whitelist_sheet_name, timestamp));
            List<Integer> mColWidth = whiteListSheet.getColWidth();
            if ((mColWidth != null) && (!mColWidth.isEmpty())) {
                int sizeWidth = mColWidth.size();
                for (int i = 0; i < sizeWidth; i++) {
                    int width = mColWidth.get(i);
                    // POI measures column width in 1/256 of a character, so a width of 16 becomes
                    // 4096. Non-positive entries keep the default width.
                    if (width > 0) mSheet.setColumnWidth(i, width * 256);
                }
                mColWidth.clear();
            }
            List<String> headNames = whiteListSheet.getHeadName(context);
            int rowIndex = 0;
            int columnNum = whiteListSheet.getColumnNum();
            // The header occupies row 0 with a green solid fill, and data rows then start at row
            // 1. With a column count of 0, no header is written and data would start at row 0.
            if (columnNum > 0) {
                rowIndex = 1;
                CellStyle headCellStyle = ExcelUtils.createHeadCellStyle(mWorkBook);
                headCellStyle.setFillForegroundColor(IndexedColors.GREEN.getIndex());
                headCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
                Row firstRow = ExcelUtils.createRow(mSheet, 0);
                for (int colIndex = 0; colIndex < columnNum; colIndex++) {
                    Cell cell = ExcelUtils.createCell(firstRow, colIndex);
                    if (headNames.get(colIndex) != null) {
                        cell.setCellValue(headNames.get(colIndex));
                    } else {
                        cell.setCellValue("");
                    }
                    cell.setCellStyle(headCellStyle);
                }
                headNames.clear();
            }
            CellStyle rowCellStyle = ExcelUtils.createDefaultCellStyle(mWorkBook);
            DataFormat fmt = mWorkBook.createDataFormat();
            // The built-in "@" format gives data cells the text number format, matching the string
            // cell type set for each value below.
            rowCellStyle.setDataFormat(fmt.getFormat("@"));

            int columnNumber = whiteListSheet.getColumnNum();
            List<WhiteListSheet.WhiteListUserBean> whiteListUserBeanList = whiteListSheet.getUserBeanList();
            int userBeanListSize = whiteListUserBeanList.size();
            for (int i = 0; i < userBeanListSize; i++) {
                Row row = ExcelUtils.createRow(mSheet, rowIndex++);
                WhiteListSheet.WhiteListUserBean curUserBean = whiteListUserBeanList.get(i);
                for (int j = 0; j < columnNumber; j++) {
                    // A null field value is written as an empty string, so every column cell gets
                    // a value.
                    String text = WhiteListSheet.getColData(curUserBean, j, parentFilePath);
                    Cell cell = ExcelUtils.createCell(row, j);
                    if (text != null) {
                        ExcelUtils.setCellValueByType(cell, Cell.CELL_TYPE_STRING, text);
                    } else {
                        cell.setCellValue("");
                    }
                    cell.setCellStyle(rowCellStyle);
                }
            }
            // getUserBeanList returns the sheet's backing list, so this empties the caller's
            // WhiteListSheet. Writing the same sheet again then returns false at the isEmpty
            // check.
            whiteListUserBeanList.clear();

            out = new FileOutputStream(fileName);
            mWorkBook.write(out);
            out.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (mWorkBook != null) {
                try {
                    mWorkBook.close();
                } catch (IOException e) {
                }
            }
            // dispose deletes the temporary files that back a streaming workbook.
            if (mWorkBook instanceof SXSSFWorkbook) {
                ((SXSSFWorkbook) mWorkBook).dispose();
            }
            // Asks the runtime to collect garbage and run pending finalizers after every export,
            // whatever the outcome.
            Runtime.getRuntime().gc();
            System.runFinalization();
        }
        return false;
    }

    /**
     * Public entry for export; it returns false for a null folder or a null or empty sheet. One
     * timestamp is used for the folder name, the file name, the sheet title and the parentFilePath
     * handed to the row writer.
     */
    public static boolean writeUser(Context context, File parentFolder, WhiteListSheet whiteListSheet) {
        if ((parentFolder == null) || (whiteListSheet == null) || whiteListSheet.isEmpty()) return false;
        String timestamp = new SimpleDateFormat(WHITELIST_FILE_DATE_FORMAT, Locale.getDefault()).format(new Date());

        File folder = new File(parentFolder, WHITELIST_FILE_PREFIX + timestamp);
        File file = new File(folder, WHITELIST_FILE_PREFIX + timestamp + WHITELIST_FILE_SUFFIX);
        // mkdirs returns false both when creation fails and when the folder already exists, so a
        // repeat export in the same second is refused before any file is written.
        boolean result = folder.mkdirs();
        if (!result) return false;
        // ExcelUtils.getExcelType chooses the workbook kind from the file path.
        return writeUser(context, file.getAbsolutePath(), whiteListSheet, timestamp, folder.getAbsolutePath(), ExcelUtils.getExcelType(file.getAbsolutePath()));
    }

}
