/*
 * Moves blacklist entries between Excel workbooks and BlackListSheet objects. Reading treats row 0
 * of the first sheet as a header whose cell count limits how many columns of each later row are
 * read, and it fills one BlackListUserBean per existing row through fillUserBean. Writing creates
 * a stamped folder and workbook file under a given root, sets column widths, and writes a green
 * header row plus one text-formatted row per bean in BlackListSheet's column order. Both
 * directions report I/O and format errors by returning null or false instead of throwing.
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

public final class BlackListExcelProcessor {
    /**
     * Folder and file names are this prefix followed by the WHITELIST_FILE_DATE_FORMAT stamp, and
     * the file also takes WHITELIST_FILE_SUFFIX, giving
     * root/blackList_<stamp>/blackList_<stamp>.xlsx.
     */
    private static final String WHITELIST_FILE_PREFIX = "blackList_";
    private static final String WHITELIST_FILE_SUFFIX = ".xlsx";
    private static final String WHITELIST_FILE_DATE_FORMAT = "yyyyMMdd-HHmmss";

    private BlackListExcelProcessor() {
    }


    /**
     * Maps one cell to the bean field for its column index, using the same constants as
     * BlackListSheet.getColData so a file read back fills the fields it was written from; indexes
     * outside 0 to 5 are ignored. The name column is read with getCellAsString2, while the others
     * use getCellAsString.
     */
    private static void fillUserBean(BlackListSheet.BlackListUserBean userBean, Row row, int column, FormulaEvaluator evaluator) {
        switch (column) {
            case BlackListSheet.BlackListUserBean.COLUMN_INDEX_CREATE_TIME:
                userBean.setCreateTime(ExcelUtils.getCellAsString(row, column, evaluator));
                break;
            case BlackListSheet.BlackListUserBean.COLUMN_NAME_IDENTITY_NUMBER:
                userBean.setIdentityNumber(ExcelUtils.getCellAsString(row, column, evaluator));
                break;
            case BlackListSheet.BlackListUserBean.COLUMN_NAME_FULL_NAME:
                userBean.setName(ExcelUtils.getCellAsString2(row, column, evaluator));
                break;
            case BlackListSheet.BlackListUserBean.COLUMN_NAME_GENDER:
                userBean.setGender(ExcelUtils.getCellAsString(row, column, evaluator));
                break;
            case BlackListSheet.BlackListUserBean.COLUMN_NAME_NATIONALITY:
                userBean.setNationality(ExcelUtils.getCellAsString(row, column, evaluator));
                break;
            case BlackListSheet.BlackListUserBean.COLUMN_NAME_INDEX:
                userBean.setIndex(ExcelUtils.getCellAsString(row, column, evaluator));
                break;
            default:
                break;
        }
    }

    /**
     * 读取excel数据
     *
     * @param parentFileFolder 导入文件夹目录
     * @return 返回黑名单sheet 异常返回null
     */
    public static BlackListSheet readUsers(File excelFile, File parentFileFolder, int excelType) {
        // A null file yields null, the same result as a read that fails.
        if (excelFile == null) {
            return null;
        }

        FileInputStream inputStream = null;
        Workbook workbook = null;
        try {
            inputStream = new FileInputStream(excelFile);
            workbook = ExcelUtils.createWorkbook(excelType, inputStream);
            Sheet sheet = workbook.getSheetAt(0);
            BlackListSheet blacklistSheet = new BlackListSheet();
            Row row;
            Row header;
            int firstRowNum = 0;

            // getLastRowNum is zero-based, so adding one gives a row count; when that count is
            // positive, row 0 is the header and data starts at row 1.
            int totalRow = sheet.getLastRowNum() + 1;
            int columnCount = 0;
            if (totalRow > 0) {
                header = sheet.getRow(0);
                // getPhysicalNumberOfCells counts the cells that exist, not the last index: a
                // header with cells in columns 0, 1 and 3 gives 3, so only columns 0 to 2 of each
                // data row are read.
                columnCount = header != null ? header.getPhysicalNumberOfCells() : 0;
                firstRowNum = 1;
            }
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            for (int i = firstRowNum; i < totalRow; i++) {
                row = sheet.getRow(i);
                if (row == null) {
                    continue;
                }
                // Without a usable header, each row's own physical cell count sets how many
                // leading columns are read.
                int loopCount = columnCount > 0 ? columnCount : row.getPhysicalNumberOfCells();
                BlackListSheet.BlackListUserBean userBean = new BlackListSheet.BlackListUserBean();
                // Each bean records the absolute path of parentFileFolder, so that argument must
                // be non-null.
                userBean.setParentFileFolder(parentFileFolder.getAbsolutePath());
                for (int col = 0; col < loopCount; col++) {
                    fillUserBean(userBean, row, col, evaluator);
                }
                blacklistSheet.addUserBean(userBean);
            }
            return blacklistSheet;
        } catch (IOException | InvalidFormatException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Convenience overload that takes the import folder from the file's parent and the workbook
     * type from its path; excelFile must be non-null because both are read before delegating.
     */
    public static BlackListSheet readUsers(File excelFile) {
        File parentFile = excelFile.getParentFile();
        int excelType = ExcelUtils.getExcelType(excelFile.getAbsolutePath());
        return readUsers(excelFile, parentFile, excelType);
    }

    /**
     * 执行写黑名单文件
     *
     * @param exportFilePath    导出excel文件 绝对地址
     * @param blacklistSheet    黑名单sheet表格
     * @param exportFileDirPath 导出根目录文件夹绝对地址（与导出文件同一个目录）
     * @param excelType        excel 类型
     */
    private static boolean writeUser(final Context context, String exportFilePath,
                                     BlackListSheet blacklistSheet, String sheetPostfix,
                                     String exportFileDirPath,
                                     int excelType) {
        // Nothing is written for an empty path or for a null or empty sheet, so a false result
        // does not always mean an I/O failure.
        if (TextUtils.isEmpty(exportFilePath) || blacklistSheet == null || blacklistSheet.isEmpty()) {
            return false;
        }

        FileOutputStream outputStream = null;
        Workbook workbook = null;
        try {
            workbook = ExcelUtils.createWorkbook(excelType);
            // The sheet name is a string resource formatted with sheetPostfix, which the public
            // overload sets to the same stamp used in the folder and file names.
            Sheet sheet = ExcelUtils.createSheet(workbook, context.getString(R.string.blacklist_sheet_name, sheetPostfix));
            List<Integer> colWidth = blacklistSheet.getColWidth();

            // 设置每列的宽度
            if (colWidth != null && !colWidth.isEmpty()) {
                int size = colWidth.size();
                for (int i = 0; i < size; i++) {
                    int width = colWidth.get(i);
                    // Column width is set in 1/256ths of a character, so a listed width of 16
                    // becomes 4096, about 16 characters; zero or negative entries keep the default
                    // width.
                    if (width > 0) {
                        //设置单元格宽度
                        sheet.setColumnWidth(i, 256 * width);
                    }
                }
                // The list is a fresh one built by getColWidth, so clearing it only frees memory
                // and does not change later exports.
                colWidth.clear();
            }

            List<String> headName = blacklistSheet.getHeadName(context);
            int rowIndex = 0;
            final int columnNum = blacklistSheet.getColumnNum();
            // With columnNum 6, the header row fills columns 0 to 5 from getHeadName, whose order
            // matches the column constants; a null name becomes an empty cell.
            if (columnNum > 0) {
                // 使用默认表头内容
                CellStyle headerStyle = ExcelUtils.createHeadCellStyle(workbook);
                headerStyle.setFillForegroundColor(IndexedColors.GREEN.getIndex());
                headerStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
                Row headerRow = ExcelUtils.createRow(sheet, rowIndex++);
                for (int i = 0; i < columnNum; i++) {
                    Cell cell = ExcelUtils.createCell(headerRow, i);
                    if (headName.get(i) != null) {
                        cell.setCellValue(headName.get(i));
                    } else {
                        cell.setCellValue("");
                    }
                    cell.setCellStyle(headerStyle);
                }

                headName.clear();
            }

            CellStyle cellStyle = ExcelUtils.createDefaultCellStyle(workbook);
            DataFormat dataFormat = workbook.createDataFormat();
            // Format "@" marks the data cells as text, so values such as identity numbers are kept
            // as typed instead of being read as numbers.
            cellStyle.setDataFormat(dataFormat.getFormat("@"));
            List<BlackListSheet.BlackListUserBean> list = blacklistSheet.getUserBeanList();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Row row = ExcelUtils.createRow(sheet, rowIndex++);
                BlackListSheet.BlackListUserBean userBean = list.get(i);
                for (int j = 0; j < columnNum; j++) {
                    // getColData returns null for an unset field, which is written as an empty
                    // string; data rows start at rowIndex 1 when a header was written.
                    String content = BlackListSheet.getColData(userBean, j, exportFileDirPath);
                    Cell cell = ExcelUtils.createCell(row, j);
                    if (content != null) {
                        ExcelUtils.setCellValueByType(cell, Cell.CELL_TYPE_STRING, content);
                    } else {
                        cell.setCellValue("");
                    }

                    cell.setCellStyle(cellStyle);
                }
            }
            // getUserBeanList returns the sheet's own list, so this empties blacklistSheet, and
            // writing the same sheet again returns false at the emptiness check.
            list.clear();
            outputStream = new FileOutputStream(exportFilePath);
            workbook.write(outputStream);
            outputStream.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (IOException ignored) {
                }
            }
            // dispose removes the temporary files a streaming SXSSFWorkbook keeps on disk; it sits
            // in finally so it runs whether the write succeeded or not.
            if (workbook instanceof SXSSFWorkbook) {
                ((SXSSFWorkbook) workbook).dispose();
            }

            // 释放资源
            System.gc();
            System.runFinalization();
        }
        return false;
    }

    public static boolean writeUser(Context context, File exportRootFileFolder, BlackListSheet blacklistSheet) {
        if (exportRootFileFolder == null || blacklistSheet == null || blacklistSheet.isEmpty()) {
            return false;
        }

        // One stamp serves the folder name, the file name and the sheet name, so the three stay
        // matched.
        String sheetPostfix = new SimpleDateFormat(WHITELIST_FILE_DATE_FORMAT, Locale.getDefault()).format(new Date());

        File exportFileDir = new File(exportRootFileFolder, WHITELIST_FILE_PREFIX + sheetPostfix);
        File exportFile = new File(exportFileDir, WHITELIST_FILE_PREFIX + sheetPostfix + WHITELIST_FILE_SUFFIX);

        // mkdirs returns false when the folder already exists as well as when creation fails, so
        // an export whose stamp matches an existing folder writes nothing.
        if (!exportFileDir.mkdirs()) {
            return false;
        }

        // 执行写操作
        return writeUser(context, exportFile.getAbsolutePath(), blacklistSheet, sheetPostfix, exportFileDir.getAbsolutePath(), ExcelUtils.getExcelType(exportFile.getAbsolutePath()));
    }

}
