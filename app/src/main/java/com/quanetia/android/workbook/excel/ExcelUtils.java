package com.quanetia.android.workbook.excel;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Excel read and write
 */
public final class ExcelUtils {

    /** excel xls */
    public static final int TYPE_XLS = 97; // XLS
    /** excel xlsx */
    public static final int TYPE_XLSX = 2007; // XLSX

    private ExcelUtils() {
    }

    /**
     * Get default is not null number
     */
    public static final int DEFAULT_IS_NOT_NULL_INDEX = 0;

    /** row access window size */
    public static final int ROW_ACCESS_WINDOW_SIZE = 200;

    /** min columns */
    public static final int DEFAULT_MIN_COLUMNS = 25;

    /**
     * Get input file type
     * 
     * @param inputFilePath
     *            Input file path
     * @return TYPE_XLS or TYPE_XLSX
     */
    public static int getExcelType(String inputFilePath) {
        int excelType = TYPE_XLSX; // xlsx default
        // Case-insensitive: "a.XLS" gives TYPE_XLS, while a null path, "a.xlsx" or any other
        // ending gives TYPE_XLSX.
        if (inputFilePath != null && inputFilePath.toLowerCase().endsWith("xls")) { // xls
            excelType = TYPE_XLS;
        } else { // xlsx default
            excelType = TYPE_XLSX;
        }
        return excelType;
    }

    /**
     * Create workbook
     * 
     * @param excelType
     *            XLS or XLSX
     * @return Workbook
     */
    public static Workbook createWorkbook(int excelType) {
        if (excelType == TYPE_XLSX) {
            // Only the last 200 rows stay in memory and older ones are flushed out, so rows must
            // be written in increasing order and not revisited once flushed.
            return new SXSSFWorkbook(ROW_ACCESS_WINDOW_SIZE);
        } else {
            return new HSSFWorkbook();
        }
    }

    /**
     * Create workbook
     * 
     * @param excelType
     * @param inp
     * @return Workbook
     * @throws IOException
     * @throws InvalidFormatException
     */
    public static Workbook createWorkbook(int excelType, InputStream inp) throws IOException, InvalidFormatException {
        if (excelType == TYPE_XLSX) {
            // WorkbookFactory detects the format from the stream content, so this branch also
            // opens xls data; the other branch accepts only the old binary format.
            return WorkbookFactory.create(inp);
        } else {
            return new HSSFWorkbook(inp);
        }
    }

    /**
     * Create sheet
     * 
     * @param wb
     * @param sheetName
     * @return Sheet
     */
    public static Sheet createSheet(Workbook wb, String sheetName) {
        return wb.createSheet(sheetName);
    }

    /**
     * Create row
     * 
     * @param sh
     * @param rowIndex
     * @return Row
     */
    public static Row createRow(Sheet sh, int rowIndex) {
        return sh.createRow(rowIndex);
    }

    /**
     * Create cell
     * 
     * @param row
     * @param colIndex
     * @return Cell cell
     */
    public static Cell createCell(Row row, int colIndex) {
        return row.createCell(colIndex);
    }

    /**
     * Add align style
     * 
     * @param style
     * @param align
     * @param valign
     * @return CellStyle
     */
    public static CellStyle addAlignStyle(CellStyle style, short align, short valign) {
        style.setAlignment(align);
        style.setVerticalAlignment(valign);
        return style;
    }

    /**
     * Add CellStyle style
     * 
     * @param style
     * @param color
     * @param fillPattern
     * @return CellStyle
     */
    public static CellStyle addColor(CellStyle style, short color, short fillPattern) {
        style.setFillForegroundColor(color);
        style.setFillPattern(fillPattern);
        return style;
    }

    /**
     * Add CellStyle style and font
     * 
     * @param style
     * @param font
     * @return CellStyle
     */
    public static CellStyle addFontStyle(CellStyle style, Font font) {
        style.setFont(font);
        return style;
    }

    /**
     * Add CellStyle style and border
     * 
     * @param style
     * @param border
     * @param borderColor
     * @return CellStyle
     */
    public static CellStyle addBorderStyle(CellStyle style, short border, short borderColor) {
        style.setBorderBottom(border);
        style.setBottomBorderColor(borderColor);
        style.setBorderLeft(border);
        style.setLeftBorderColor(borderColor);
        style.setBorderRight(border);
        style.setRightBorderColor(borderColor);
        style.setBorderTop(border);
        style.setTopBorderColor(borderColor);
        return style;
    }

    /**
     * Set column width
     * 
     * @param sh
     * @param colIndex
     * @param width
     */
    public static void setColumnWidth(Sheet sh, int colIndex, int width) {
        if (width > 0) {
            // Unlike writeExcel, the width is passed through unscaled, in 1/256 of a character.
            sh.setColumnWidth(colIndex, width);
        }
    }

    /**
     * Set row height
     * 
     * @param row
     * @param height
     */
    public static void setRowHeight(Row row, int height) {
        if (height > 0) {
            // Height is in twentieths of a point and is cast to short, so values above 32767 wrap.
            row.setHeight((short) height);
        }
    }

    /**
     * Create character style
     */
    public static CellStyle createHeadCellStyle(Workbook wb) {
        CellStyle style = wb.createCellStyle();
        // Every call builds a new style and font, and a workbook allows only a limited number of
        // them, so build once per workbook and reuse, as writeExcel does.
        style = addAlignStyle(style, CellStyle.ALIGN_CENTER, CellStyle.VERTICAL_CENTER);
        style = addBorderStyle(style, CellStyle.BORDER_THIN, IndexedColors.BLACK.getIndex());
        Font font = wb.createFont();
        font.setBold(true);
        style = addFontStyle(style, font);
        return style;
    }

    /**
     * Create character style
     */
    public static CellStyle createDefaultCellStyle(Workbook wb) {
        CellStyle style = wb.createCellStyle();
        style = addAlignStyle(style, CellStyle.ALIGN_CENTER, CellStyle.VERTICAL_CENTER);
        style = addBorderStyle(style, CellStyle.BORDER_THIN, IndexedColors.BLACK.getIndex());
        return style;
    }

    /**
     * Create hyperlink style
     * 
     * @param wb
     * @return CellStyle
     */
    public static CellStyle createDefaultHylinkStyle(Workbook wb) {
        CellStyle style = wb.createCellStyle();
        style = addAlignStyle(style, CellStyle.ALIGN_CENTER, CellStyle.VERTICAL_CENTER);
        style = addBorderStyle(style, CellStyle.BORDER_THIN, IndexedColors.BLACK.getIndex());
        Font font = wb.createFont();
        font.setUnderline(Font.U_SINGLE);
        font.setColor(IndexedColors.BLUE.index);
        style.setFont(font);
        return style;
    }

    /**
     * Get Excel column value
     * 
     * @param row
     * @param colIndex
     *            column index
     * @return String
     */
    public static String getXSSFCellAsString(Row row, int colIndex) {
        Cell cell = row.getCell(colIndex);
        if (cell == null) {
            return "";
        }

        // Numeric cells are read as text
        if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
            // This changes the cell's type in the workbook itself, so later reads of the same cell
            // see text, not a number.
            cell.setCellType(Cell.CELL_TYPE_STRING);
        }
        String cellStr = "";
        switch (cell.getCellType()) {
            case Cell.CELL_TYPE_NUMERIC: // Numeric type
                cellStr = String.valueOf(cell.getNumericCellValue());
                break;
            case Cell.CELL_TYPE_STRING: // String type
                cellStr = String.valueOf(cell.getStringCellValue());
                break;
            case Cell.CELL_TYPE_FORMULA: // Formula type
                cellStr = String.valueOf(cell.getCellFormula());
                break;
            case Cell.CELL_TYPE_BLANK: // blank
                cellStr = "";
                break;
            case Cell.CELL_TYPE_BOOLEAN: // Boolean type
                cellStr = String.valueOf(cell.getBooleanCellValue());
                break;
            case Cell.CELL_TYPE_ERROR: // Hit error type
                cellStr = "Invalid character";
                break;
            default:
                cellStr = "Unknown type";
                break;
        }
        return cellStr;
    }

    /**
     * Get hyperlink
     * 
     * @param row
     * @param colIndex
     * @return Hyperlink
     */
    public static Hyperlink getCellHyperlink(Row row, int colIndex) {
        Cell cell = row.getCell(colIndex);
        if (cell == null) {
            return null;
        }
        return cell.getHyperlink();
    }

    /**
     * Get String value
     * 
     * @param row
     * @param colIndex
     * @return String
     */
    public static String getStringCellValue(Row row, int colIndex) {
        Cell cell = row.getCell(colIndex);
        if (cell == null) {
            return "";
        }
        // Intended for text cells; POI throws for numeric or formula cells instead of converting
        // them.
        return cell.getStringCellValue();
    }

    /**
     * Get Excel column value
     * 
     * @param row
     *            row
     * @param colIndex
     *            column index
     * @return String
     */
    public static String getCellAsString(Row row, int colIndex, FormulaEvaluator evaluator) {
        String value = "";
        try {
            Cell cell = row.getCell(colIndex);
            if (cell == null) {
                return "";
            }
            CellValue cellValue = evaluator.evaluate(cell);
            if (cellValue == null) {
                return "";
            }
            // Judgment data type
            switch (cellValue.getCellType()) {
                case Cell.CELL_TYPE_BOOLEAN:
                    value = "" + cellValue.getBooleanValue();
                    break;
                case Cell.CELL_TYPE_NUMERIC:
                    double dv = cellValue.getNumberValue();
                    if (HSSFDateUtil.isCellDateFormatted(cell)) {
                        dv = cellValue.getNumberValue();
                        // The year keeps only two digits, and the text depends on the device's
                        // default time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
                        Date date = HSSFDateUtil.getJavaDate(dv);
                        value = sdf.format(date);
                    } else {
                        // String concatenation of a double always keeps a fraction, so a whole
                        // number such as 12 reads back as "12.0".
                        value = "" + dv;
                    }
                    break;
                case Cell.CELL_TYPE_STRING:
                    value = "" + cellValue.getStringValue();
                    break;
                case Cell.CELL_TYPE_BLANK:
                    value = "";
                    break;
                case Cell.CELL_TYPE_ERROR:
                    value = "Invalid character";
                    break;
                default:
                    value = cell.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Get Excel column value
     * 
     * @param row
     *            row
     * @param colIndex
     *            column index
     * @return String
     */
    public static String getCellAsString2(Row row, int colIndex, FormulaEvaluator evaluator) {
        String value = "";
        try {
            Cell cell = row.getCell(colIndex);
            if (cell == null) {
                return "";
            }
            CellValue cellValue = evaluator.evaluate(cell);
            if (cellValue == null) {
                return "";
            }
            // Judgment data type
            switch (cellValue.getCellType()) {
                case Cell.CELL_TYPE_BOOLEAN:
                    value = "" + cellValue.getBooleanValue();
                    break;
                case Cell.CELL_TYPE_NUMERIC:
                    double dv = cellValue.getNumberValue();
                    if (HSSFDateUtil.isCellDateFormatted(cell)) {
                        dv = cellValue.getNumberValue();
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
                        Date date = HSSFDateUtil.getJavaDate(dv);
                        value = sdf.format(date);
                    } else {
                        // DecimalFormat("0") drops the fraction and rounds half to even, so 12.0
                        // gives "12", 12.5 gives "12" and 13.5 gives "14", unlike getCellAsString,
                        // which gives "12.0".
                        value = new DecimalFormat("0").format(dv);
                    }
                    break;
                case Cell.CELL_TYPE_STRING:
                    value = "" + cellValue.getStringValue();
                    break;
                case Cell.CELL_TYPE_BLANK:
                    value = "";
                    break;
                case Cell.CELL_TYPE_ERROR:
                    value = "Invalid character";
                    break;
                default:
                    value = cell.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    public static void setCellValueByType(Cell cell, int colType, String value) {
        try {
            // Judgment data type
            switch (colType) {
                case Cell.CELL_TYPE_BOOLEAN:
                    // Any text other than "true", in any letter case, becomes false.
                    cell.setCellValue(Boolean.parseBoolean(value));
                    break;
                case Cell.CELL_TYPE_NUMERIC:
                    // Values are stored as numbers; text that is not a number, such as "", throws
                    // here and the catch below writes an empty string instead.
                    cell.setCellValue(Double.parseDouble(value));
                    break;
                case Cell.CELL_TYPE_STRING:
                    cell.setCellValue("" + value);
                    break;
                case Cell.CELL_TYPE_BLANK:
                    cell.setCellValue("");
                    break;
                case Cell.CELL_TYPE_ERROR:
                    // An error column is written as this fixed text, matching what the readers
                    // return for error cells.
                    cell.setCellValue("Invalid character");
                    break;
                default:
                    cell.setCellValue(value);
            }
        } catch (Exception e) {
            cell.setCellValue("");
        }
    }

    /**
     * Read data from excel
     * 
     * @param inp
     *            Input stream of the excel file
     * @param excelType
     *            XLS or XLSX
     * @return SheetResult
     */
    public static SheetResult readExcel(InputStream inp, int excelType) {
        // A null return means no stream or an unreadable workbook; an empty sheet still gives a
        // result with only its name set.
        SheetResult sheetResult = null;
        if (inp == null) {
            return sheetResult;
        }
        Workbook wb = null;
        try {
            wb = createWorkbook(excelType, inp); // Create Workbook

            // Only the first sheet is read; any other sheets are ignored.
            Sheet sh = wb.getSheetAt(0); // Sheet0 sheet data
            sheetResult = new SheetResult();

            // Set sheet name
            String sheetName = sh.getSheetName();
            sheetResult.setSheetName(sheetName);

            // Start collecting data

            int rowNum = sh.getPhysicalNumberOfRows(); // Number of excel rows
            if (rowNum > 0) {
                // One evaluator is built per workbook and reused for every cell, so formulas are
                // returned as their computed values.
                FormulaEvaluator evaluator = wb.getCreationHelper().createFormulaEvaluator();
                // Set title
                Row row = sh.getRow(0);
                int cellNum = row != null ? row.getPhysicalNumberOfCells() : 0; // Number of columns in the first row (number of table headers)
                List<String> cellList = new ArrayList<String>();
                for (int i = 0; i < cellNum; i++) {
                    cellList.add(getCellAsString(row, i, evaluator));
                }
                sheetResult.setColName(cellList);

                // Row 0 holds the headers, so data starts at index 1 and the loop runs to the
                // last row index; rows that do not exist are skipped.
                int lastRowIndex = sh.getLastRowNum();
                for (int i = 1; i <= lastRowIndex; i++) {
                    row = sh.getRow(i);
                    if (row == null) {
                        continue;
                    }

                    // Get the number of read, if not set the number of read columns, set the number of table header read
                    cellNum = sheetResult.getHeadRowNum();

                    // Data assignment
                    if (cellNum <= 0) {
                        cellNum = row.getPhysicalNumberOfCells();
                    }
                    for (int j = 0; j < cellNum; j++) {
                        sheetResult.addColData(j, getCellAsString(row, j, evaluator));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (InvalidFormatException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The workbook is closed here, but the caller's input stream is left open;
            // readExcel(File) closes its own.
            if (wb != null) {
                try {
                    wb.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sheetResult;
    }

    /**
     * Read data from excel
     * 
     * @param excelFile
     *            Excel file
     * @return SheetResult
     */
    public static SheetResult readExcel(File excelFile) {
        if (excelFile == null) {
            return null;
        }
        SheetResult sheetResult = null;
        DataInputStream inp = null;
        try {
            inp = new DataInputStream(new BufferedInputStream(new FileInputStream(excelFile)));
            // The format is chosen from the file name, not its content.
            sheetResult = readExcel(inp, ExcelUtils.getExcelType(excelFile.getAbsolutePath()));
        } catch (IOException e) {
            e.printStackTrace();
            sheetResult = null;
        } finally {
            if (inp != null) {
                try {
                    inp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sheetResult;
    }

    /**
     * Create excel table
     * 
     * @param out
     *            Output stream
     * @param sheetResult
     *            sheet object
     * @param excelType
     *            XLS or XLSX
     * @return true: success false: failed
     */
    public static boolean writeExcel(OutputStream out, SheetResult sheetResult, int excelType) {
        if (out == null) {
            return false;
        }
        // An empty result writes nothing and leaves the stream untouched.
        if (sheetResult == null || sheetResult.isEmpty()) {
            return false;
        }
        Workbook wb = null; // create a new workbook
        try {
            wb = createWorkbook(excelType);

            // Write new table name
            String newSheetName = sheetResult.getSheetName();
            // If the new sheet name is not set, set a default name
            if (newSheetName == null || newSheetName.length() == 0) {
                // A sheet name is needed when creating the sheet, so a missing one falls back to
                // this default.
                newSheetName = "Sheet1";
            }
            Sheet sh = createSheet(wb, newSheetName); // Create a new sheet

            int rowIndex = 0; // sheet line number
            // Synchronize sheet column width
            List<Integer> widthList = sheetResult.getColWidth();
            if (widthList != null && !widthList.isEmpty()) {
                int count = widthList.size();
                for (int i = 0; i < count; i++) {
                    int width = widthList.get(i);
                    if (width > 0) {
                        // Widths in the result are in characters and POI counts 1/256 of a
                        // character, so 20 becomes 5120; POI rejects anything above 255
                        // characters.
                        sh.setColumnWidth(i, width * 256);
                    }
                }
            }

            /* Table title */

            // Write header, generate character style
            List<String> colNameList = sheetResult.getColName();
            int headRowNum = sheetResult.getHeadRowNum(); // Number of rows in the title
            if (headRowNum > 0) {

                CellStyle cellStyle = createHeadCellStyle(wb);

                // The header takes row 0, so data rows start at 1; with no header they start at 0.
                Row row = createRow(sh, rowIndex++); // row

                // The header count is also the column count, so the name list must hold at least
                // this many entries.
                for (int i = 0; i < headRowNum; i++) {
                    Cell cell = createCell(row, i);

                    // Set header
                    if (colNameList.get(i) != null) {
                        cell.setCellValue(colNameList.get(i));
                    } else {
                        cell.setCellValue("");
                    }

                    cell.setCellStyle(cellStyle);
                }
            }

            // Write data
            CellStyle cellStyle = createDefaultCellStyle(wb);
            // Get the number of rows of data
            int dataRowNum = sheetResult.getDataRowNum();
            // Number of columns per row data
            int dataColNum = sheetResult.getDataList().size();

            for (int i = 0; i < dataRowNum; i++) {

                Row row = createRow(sh, rowIndex++); // row

                for (int j = 0; j < dataColNum; j++) {
                    // data
                    String value = sheetResult.getColData(j, i);

                    Cell cell = createCell(row, j);

                    // Set data
                    if (value != null) {
                        setCellValueByType(cell, sheetResult.getColType(j), value);
                    } else {
                        cell.setCellValue("");
                    }

                    cell.setCellStyle(cellStyle);
                }
            }

            // The workbook is written in one go after all rows are built; the stream stays open
            // for the caller.
            wb.write(out);
            out.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (wb != null) {
                try {
                    wb.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (wb instanceof SXSSFWorkbook) {
                ((SXSSFWorkbook) wb).dispose();
            }
        }
    }

    /**
     * Create excel table
     * 
     * @param outputFilePath
     *            Output file
     * @param sheetResult
     *            sheet object
     * @return true: success false: failed
     */
    public static boolean writeExcel(String outputFilePath, SheetResult sheetResult) {
        if (outputFilePath == null || outputFilePath.length() == 0) {
            return false;
        }
        if (sheetResult == null || sheetResult.isEmpty()) {
            return false;
        }
        boolean isOK = false;
        DataOutputStream out = null;
        try {
            // Opening the file truncates any existing content before anything is written.
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outputFilePath)));
            // The output format follows the extension of the output path.
            isOK = writeExcel(out, sheetResult, getExcelType(outputFilePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isOK = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // close failures do not change the result
                }
            }
        }
        return isOK;
    }

    /**
     * Copy file
     * 
     * @param oldFilePath
     *            Original file path
     * @param newFilePath
     *            New file path
     * @return false if the original file is missing or copying failed
     */
    public static boolean copyFile(String oldFilePath, String newFilePath) {
        FileInputStream inStream = null; // input stream
        FileOutputStream outStream = null; // Output stream

        try {
            // Check if the original file exists
            File file = new File(oldFilePath);
            // Only existence is checked; a directory path passes here and fails on opening.
            if (!file.exists()) {
                return false;
            }
            // Checks whether the target file exists, if it exists, delete it, if not, create a new file
            file = new File(newFilePath);
            // The target is removed first so the new file starts empty.
            if (file.exists()) {
                file.delete();
            }
            // The new file could not be created: nothing is copied
            if (!file.createNewFile()) {
                return false;
            }

            // Initialize input and output stream
            inStream = new FileInputStream(oldFilePath);
            outStream = new FileOutputStream(newFilePath);

            // Creating a Buffer
            byte[] buffer = new byte[1024 * 4]; // 4KB buffer
            int length = 0;

            // read returns -1 at end of file and may fill only part of the buffer, so only length
            // bytes are written; 10000 bytes go out as 4096, 4096 and 1808.
            while ((length = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }
            outStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public static boolean copyFile2(String oldFilePath, String newFilePath) {
        // Null or empty paths return false before any file is touched.
        if (TextUtils.isEmpty(oldFilePath) || TextUtils.isEmpty(newFilePath)) {
            return false;
        }
        FileInputStream fis = null; // input stream
        FileOutputStream fos = null; // Output stream

        FileChannel in = null;
        WritableByteChannel out = null;
        try {
            // Check if the original file exists
            File file = new File(oldFilePath);
            if (!file.exists()) {
                return false;
            }
            // Checks whether the target file exists, if it exists, delete it, if not, create a new file
            file = new File(newFilePath);
            if (file.exists()) {
                file.delete();
            }
            // The new file could not be created: nothing is copied
            if (!file.createNewFile()) {
                return false;
            }

            // Initialize input and output stream
            fis = new FileInputStream(oldFilePath);
            fos = new FileOutputStream(newFilePath);

            in = fis.getChannel();
            out = fos.getChannel();
            // The whole source, from position 0 to its current size, is handed to the channel in
            // one call.
            in.transferTo(0, in.size(), out);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
