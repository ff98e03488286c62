/*
 * Opens the workbook file read-only and streams its first sheet's XML through a SAX parser. Parser
 * events go to the inner RowCollector, which builds each row in mCurrentRow and appends the
 * finished array to mRows. The outer instance holds that row state, so each call to readerExcel
 * builds a fresh reader. The package is reverted once parsing ends or fails.
 */
package com.quanetia.android.module.personnel.provider.local;

import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the first sheet of an .xlsx file row by row with POI's streaming (SAX) reader, without
 * loading the workbook. Each row becomes an array of the cells' shown text, at least
 * minColumns long; missing cells are "".
 */
public class XLSXCovertCSVReader {

	private final OPCPackage mPackage;
	private final int mMinColumns;
	/**
	 * Output rows in sheet order. Rows the sheet skips are still added here, as empty rows.
	 */
	private final List<String[]> mRows = new ArrayList<>();
	/**
	 * Set by startRow, filled by cell and handed to mRows by endRow, so the parser must call these
	 * in that order.
	 */
	private List<String> mCurrentRow;

	private XLSXCovertCSVReader(OPCPackage pkg, int minColumns) {
		mPackage = pkg;
		mMinColumns = minColumns;
	}

	public static List<String[]> readerExcel(String path, int minColumns) throws IOException,
			OpenXML4JException, ParserConfigurationException, SAXException {
		OPCPackage pkg = OPCPackage.open(path, PackageAccess.READ);
		try {
			return new XLSXCovertCSVReader(pkg, minColumns).process();
		} finally {
			// revert closes the package without saving, which suits a package opened with READ
			// access.
			pkg.revert();
		}
	}

	private List<String[]> process() throws IOException, OpenXML4JException,
			ParserConfigurationException, SAXException {
		ReadOnlySharedStringsTable strings = new ReadOnlySharedStringsTable(mPackage);
		XSSFReader reader = new XSSFReader(mPackage);
		StylesTable styles = reader.getStylesTable();
		Iterator<InputStream> sheets = reader.getSheetsData();
		// A workbook with no sheet yields an empty list.
		if (sheets.hasNext()) {
			InputStream stream = sheets.next();
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XMLReader xmlReader = factory.newSAXParser().getXMLReader();
				// With a null comments table, each comment argument is null. The false flag means
				// formula cells give their cached results rather than the formula text.
				xmlReader.setContentHandler(new XSSFSheetXMLHandler(styles, null, strings,
						new RowCollector(), new DataFormatter(), false));
				xmlReader.parse(new InputSource(stream));
			} finally {
				stream.close();
			}
		}
		return mRows;
	}

	private class RowCollector implements XSSFSheetXMLHandler.SheetContentsHandler {
		/**
		 * The counter starts at -1 so that a first row numbered 0 adds no padding. If the first
		 * row is 3, the loop adds empty rows 0, 1 and 2, then stops when the counter reaches 3.
		 */
		private int mLastRow = -1;

		@Override
		public void startRow(int rowNum) {
			// Rows the sheet leaves out come back as empty rows, so row positions are kept.
			while (++mLastRow < rowNum) {
				mRows.add(toArray(new ArrayList<String>()));
			}
			mCurrentRow = new ArrayList<>();
		}

		@Override
		public void endRow(int rowNum) {
			mRows.add(toArray(mCurrentRow));
		}

		@Override
		public void cell(String cellReference, String formattedValue, XSSFComment comment) {
			// Column indexes are zero-based. For "C5" in an empty row, the loop adds two ""
			// entries, and the value lands at index 2.
			int column = new CellReference(cellReference).getCol();
			while (mCurrentRow.size() < column) {
				mCurrentRow.add("");
			}
			// A null value becomes "", so no array element is null.
			mCurrentRow.add(formattedValue == null ? "" : formattedValue);
		}

		@Override
		public void headerFooter(String text, boolean isHeader, String tagName) {
		}
	}

	/**
	 * Pads the given list in place. A row that is already minColumns long or longer keeps all its
	 * cells.
	 */
	private String[] toArray(List<String> row) {
		while (row.size() < mMinColumns) {
			row.add("");
		}
		return row.toArray(new String[0]);
	}
}
