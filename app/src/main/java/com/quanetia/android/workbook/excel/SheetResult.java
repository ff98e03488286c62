package com.quanetia.android.workbook.excel;

import org.apache.poi.ss.usermodel.Cell;

import java.util.ArrayList;
import java.util.List;

/**
 * One sheet as ExcelUtils reads and writes it: a sheet name, the header names and the data held
 * column by column (getDataList().get(col).get(row)).
 */
public class SheetResult {

    private String sheetName;
    private List<String> colName = new ArrayList<String>();
    private final List<List<String>> dataList = new ArrayList<List<String>>();
    private final List<Integer> colWidth = new ArrayList<Integer>();

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public List<String> getColName() {
        return colName;
    }

    public void setColName(List<String> colName) {
        this.colName = colName == null ? new ArrayList<String>() : colName;
    }

    /**
     * Number of header cells, which is also the number of columns read and written.
     */
    public int getHeadRowNum() {
        return colName.size();
    }

    /**
     * Appends value to column col.
     */
    public void addColData(int col, String value) {
        while (dataList.size() <= col) {
            dataList.add(new ArrayList<String>());
        }
        dataList.get(col).add(value);
    }

    /**
     * The value in column col and data row row, or null where that column has no such row.
     */
    public String getColData(int col, int row) {
        if (col < 0 || col >= dataList.size()) {
            return null;
        }
        List<String> column = dataList.get(col);
        return row >= 0 && row < column.size() ? column.get(row) : null;
    }

    /**
     * The columns, each the list of its data values.
     */
    public List<List<String>> getDataList() {
        return dataList;
    }

    /**
     * Number of data rows: the length of the longest column.
     */
    public int getDataRowNum() {
        int rows = 0;
        for (List<String> column : dataList) {
            rows = Math.max(rows, column.size());
        }
        return rows;
    }

    /**
     * Cell type of column col when written; all columns are text.
     */
    public int getColType(int col) {
        return Cell.CELL_TYPE_STRING;
    }

    /**
     * Column widths in characters; empty keeps the default widths.
     */
    public List<Integer> getColWidth() {
        return colWidth;
    }

    /**
     * True when there are neither header names nor data.
     */
    public boolean isEmpty() {
        return colName.isEmpty() && getDataRowNum() == 0;
    }
}
