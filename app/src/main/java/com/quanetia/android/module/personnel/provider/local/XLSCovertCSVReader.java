/*
 * Turns the first worksheet of an .xls file into a list of string arrays, one per row index.
 * process opens the file read-only and passes every record through FormatTrackingHSSFListener,
 * which records number formats. That listener hands each record to MissingRecordAwareHSSFListener,
 * which adds end-of-row and missing-cell markers and passes them on to processRecord.
 * processRecord counts worksheet BOF records, keeps the shared string table and writes cell text
 * into the open row through putCell, and each end-of-row marker closes that row. Rows and the
 * sheet counter are never reset, so an instance reads one file once.
 */
package com.quanetia.android.module.personnel.provider.local;

import org.apache.poi.hssf.eventusermodel.FormatTrackingHSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFEventFactory;
import org.apache.poi.hssf.eventusermodel.HSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFRequest;
import org.apache.poi.hssf.eventusermodel.MissingRecordAwareHSSFListener;
import org.apache.poi.hssf.eventusermodel.dummyrecord.LastCellOfRowDummyRecord;
import org.apache.poi.hssf.eventusermodel.dummyrecord.MissingCellDummyRecord;
import org.apache.poi.hssf.record.BOFRecord;
import org.apache.poi.hssf.record.BoolErrRecord;
import org.apache.poi.hssf.record.CellValueRecordInterface;
import org.apache.poi.hssf.record.FormulaRecord;
import org.apache.poi.hssf.record.LabelRecord;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.SSTRecord;
import org.apache.poi.hssf.record.StringRecord;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.CellType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the first sheet of an .xls file row by row with POI's HSSF event reader, without
 * loading the workbook. Each row becomes an array of the cells' shown text, at least
 * minColumns long; missing cells are "".
 */
public class XLSCovertCSVReader implements HSSFListener {

	private final String mPath;
	private final int mMinColumns;
	private final List<String[]> mRows = new ArrayList<>();
	private FormatTrackingHSSFListener mFormatListener;
	private SSTRecord mSstRecord;
	/**
	 * Becomes 0 at the first worksheet BOF. Workbook-globals BOFs do not count, so records that
	 * come before any sheet are seen at -1.
	 */
	private int mSheetIndex = -1;
	private List<String> mCurrentRow = new ArrayList<>();
	/**
	 * -1 means no row is open. startRow compares against this value so it does not reopen the row
	 * being filled.
	 */
	private int mCurrentRowNum = -1;
	/** Column of a formula whose string result follows in a StringRecord. */
	private int mPendingStringColumn = -1;

	public XLSCovertCSVReader(String path, int minColumns) {
		mPath = path;
		mMinColumns = minColumns;
	}

	public List<String[]> process() throws IOException {
		// The true argument opens the file read-only.
		POIFSFileSystem fs = new POIFSFileSystem(new File(mPath), true);
		try {
			MissingRecordAwareHSSFListener listener = new MissingRecordAwareHSSFListener(this);
			mFormatListener = new FormatTrackingHSSFListener(listener);
			HSSFRequest request = new HSSFRequest();
			request.addListenerForAllRecords(mFormatListener);
			new HSSFEventFactory().processWorkbookEvents(request, fs);
		} finally {
			// Closed in finally so the file is released even when parsing throws.
			fs.close();
		}
		return mRows;
	}

	@Override
	public void processRecord(Record record) {
		if (record instanceof BOFRecord) {
			if (((BOFRecord) record).getType() == BOFRecord.TYPE_WORKSHEET) {
				mSheetIndex++;
			}
			return;
		}
		if (record instanceof SSTRecord) {
			// The string table sits in the workbook globals, before any sheet. It is kept ahead of
			// the sheet filter, which would otherwise drop it while mSheetIndex is -1.
			mSstRecord = (SSTRecord) record;
			return;
		}
		// Only the first sheet is read.
		if (mSheetIndex != 0) {
			return;
		}
		if (record instanceof StringRecord) {
			// The formula's cell was already put into the open row as an empty placeholder, so
			// this overwrites it with the cached string.
			if (mPendingStringColumn >= 0) {
				putCell(mCurrentRowNum, mPendingStringColumn, ((StringRecord) record).getString());
				mPendingStringColumn = -1;
			}
			return;
		}
		if (record instanceof LastCellOfRowDummyRecord) {
			// Opening the row first means a row with no cell records still gets an entry. For
			// example, with one stored row, a marker for row 3 pads rows 1 and 2 as empty and then
			// adds row 3 at index 3.
			int row = ((LastCellOfRowDummyRecord) record).getRow();
			startRow(row);
			endRow();
			return;
		}
		// Missing cells need no handling, because putCell pads skipped columns with empty text.
		if (record instanceof MissingCellDummyRecord || !(record instanceof CellValueRecordInterface)) {
			return;
		}
		CellValueRecordInterface cell = (CellValueRecordInterface) record;
		String value = "";
		if (record instanceof LabelSSTRecord) {
			// Shared strings are looked up by index in the kept table. If no table has been seen,
			// the cell is empty.
			value = mSstRecord == null ? "" : mSstRecord.getString(((LabelSSTRecord) record).getSSTIndex()).getString();
		} else if (record instanceof LabelRecord) {
			value = ((LabelRecord) record).getValue();
		} else if (record instanceof NumberRecord) {
			// Formatted as the spreadsheet shows it, using the format the tracking listener
			// recorded, so date cells come out as date text.
			value = mFormatListener.formatNumberDateCell((NumberRecord) record);
		} else if (record instanceof BoolErrRecord) {
			BoolErrRecord boolErr = (BoolErrRecord) record;
			// Booleans become true or false; error cells are empty.
			value = boolErr.isBoolean() ? String.valueOf(boolErr.getBooleanValue()) : "";
		} else if (record instanceof FormulaRecord) {
			FormulaRecord formula = (FormulaRecord) record;
			if (formula.hasCachedResultString()) {
				// The string result arrives in the next StringRecord. Only the column is
				// remembered here, and value stays empty for now.
				mPendingStringColumn = cell.getColumn();
			} else if (formula.getCachedResultType() == CellType.BOOLEAN.getCode()) {
				value = String.valueOf(formula.getCachedBooleanValue());
			} else if (formula.getCachedResultType() == CellType.ERROR.getCode()) {
				value = "";
			} else {
				value = mFormatListener.formatNumberDateCell(formula);
			}
		}
		putCell(cell.getRow(), cell.getColumn(), value);
	}

	private void startRow(int row) {
		// putCell calls this for every cell of the same row, so it must not reset a row that is
		// already being filled.
		if (row == mCurrentRowNum) {
			return;
		}
		// Rows the sheet leaves out come back as empty rows, so row positions are kept.
		while (mRows.size() < row) {
			mRows.add(toArray(new ArrayList<String>()));
		}
		mCurrentRowNum = row;
		mCurrentRow = new ArrayList<>();
	}

	private void endRow() {
		// toArray pads the row to mMinColumns before it is stored.
		mRows.add(toArray(mCurrentRow));
		mCurrentRow = new ArrayList<>();
		mCurrentRowNum = -1;
	}

	private void putCell(int row, int column, String value) {
		startRow(row);
		// Pads with empty text up to the target column. Writing column 4 into an empty row gives
		// five entries, with the value last.
		while (mCurrentRow.size() <= column) {
			mCurrentRow.add("");
		}
		mCurrentRow.set(column, value == null ? "" : value);
	}

	private String[] toArray(List<String> row) {
		// Pads in place; rows already longer than mMinColumns keep their length.
		while (row.size() < mMinColumns) {
			row.add("");
		}
		return row.toArray(new String[0]);
	}
}
