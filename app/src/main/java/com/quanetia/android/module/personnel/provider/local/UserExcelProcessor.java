/*
 * Reads user records from an Excel workbook and writes them back out to one. On read, the sheet is
 * first turned into rows of string arrays by an XLSX or XLS reader. The header row is skipped, and
 * each column index from 0 to 21 is mapped onto one UserBean field. On write, a folder named with
 * a timestamp is created along with its photo and biometric_image subfolders, and then one header
 * row and one row per bean go into a new workbook. Failures print a stack trace and return null or
 * false rather than throwing.
 */
package com.quanetia.android.module.personnel.provider.local;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.module.personnel.R;
import com.quanetia.android.util.Date;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.SimpleDateFormat;
import com.quanetia.android.workbook.excel.ExcelUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.xml.sax.SAXException;

public final class UserExcelProcessor {

	private static final String TAG = "UserExcelProcessor";
	
	/**
	 * Subfolder names created inside each export folder, and also passed to getColData when
	 * building column values.
	 */
	private static final String WHITELIST_PHOTO_FOLDER = "photo";
	private static final String WHITELIST_BIOMETRIC_IMAGE_FOLDER = "biometric_image";
	/**
	 * The export folder and the workbook file are both named from this prefix plus the timestamp,
	 * and the file adds the .xlsx suffix.
	 */
	private static final String WHITELIST_FILE_PREFIX = "person_";
	private static final String WHITELIST_FILE_SUFFIX = ".xlsx";
	/**
	 * The pattern gives eight date digits, a hyphen and six time digits, so two exports in the
	 * same second get the same name.
	 */
	private static final String WHITELIST_FILE_DATE_FORMAT = "yyyyMMdd-HHmmss";
	
	/**
	 * Only static members are used, so the class is never instantiated.
	 */
	private UserExcelProcessor() {
	}
	
	/**
	 * Reads the cell at colIndex straight from a POI row and stores it in the matching field. Its
	 * index-to-field mapping must stay the same as in the string overload below. Indices above 21
	 * match no case and are ignored.
	 */
	private static void fillUserBean(UserSheet.UserBean userBean, Row row, int colIndex, FormulaEvaluator evaluator) {
		switch(colIndex) {
		case 0:
			// The PIN column alone is read with getCellAsString2; every other column uses
			// getCellAsString.
			userBean.setPin(ExcelUtils.getCellAsString2(row, colIndex, evaluator));
			break;
		case 1:
		    userBean.setName(ExcelUtils.getCellAsString(row, colIndex, evaluator));
			break;
		case 2:
		    userBean.setGender(ExcelUtils.getCellAsString(row, colIndex, evaluator));
			break;
		case 3:
		    userBean.setNation(ExcelUtils.getCellAsString(row, colIndex, evaluator));
			break;
		case 4:
		    userBean.setIdentityNumber(ExcelUtils.getCellAsString(row, colIndex, evaluator));
			break;
		case 5:
		    userBean.setCardNo(ExcelUtils.getCellAsString(row, colIndex, evaluator));
			break;
		case 6:
		    userBean.setPhoneNumber(ExcelUtils.getCellAsString(row, colIndex, evaluator));
			break;
		case 7:
			// For the photo and face template columns, a hyperlink's target address wins over the
			// cell's shown text. If there is no link, the shown text is used as the path.
			String url = ExcelUtils.getCellAsString(row, colIndex, evaluator);
			Hyperlink link = ExcelUtils.getCellHyperlink(row, colIndex);
		    userBean.setPhotoPath(link != null ? link.getAddress() : url);
			break;
		case 8:
            String url1 = ExcelUtils.getCellAsString(row, colIndex, evaluator);
            Hyperlink link1 = ExcelUtils.getCellHyperlink(row, colIndex);
            userBean.setFaceTemplate1(link1 != null ? link1.getAddress() : url1);
			break;
		case 9:
            String url2 = ExcelUtils.getCellAsString(row, colIndex, evaluator);
            Hyperlink link2 = ExcelUtils.getCellHyperlink(row, colIndex);
            userBean.setFaceTemplate2(link2 != null ? link2.getAddress() : url2);
			break;
		case 10:
            String url3 = ExcelUtils.getCellAsString(row, colIndex, evaluator);
            Hyperlink link3 = ExcelUtils.getCellHyperlink(row, colIndex);
            userBean.setFaceTemplate3(link3 != null ? link3.getAddress() : url3);
			break;
		case 11:
		    userBean.setLeftLittleFingerprintTemplate(ExcelUtils.getCellAsString(row, colIndex, evaluator));
			break;
		case 12:
		    userBean.setLeftRingFingerprintTemplate(ExcelUtils.getCellAsString(row, colIndex, evaluator));
			break;
		case 13:
		    userBean.setLeftMiddleFingerprintTemplate(ExcelUtils.getCellAsString(row, colIndex, evaluator));
			break;
		case 14:
		    userBean.setLeftIndexFingerprintTemplate(ExcelUtils.getCellAsString(row, colIndex, evaluator));
			break;
		case 15:
		    userBean.setLeftThumbFingerprintTemplate(ExcelUtils.getCellAsString(row, colIndex, evaluator));
			break;
		case 16:
		    userBean.setRightThumbFingerprintTemplate(ExcelUtils.getCellAsString(row, colIndex, evaluator));
			break;
		case 17:
		    userBean.setRightIndexFingerprintTemplate(ExcelUtils.getCellAsString(row, colIndex, evaluator));
			break;
		case 18:
		    userBean.setRightMiddleFingerprintTemplate(ExcelUtils.getCellAsString(row, colIndex, evaluator));
			break;
		case 19:
		    userBean.setRightRingFingerprintTemplate(ExcelUtils.getCellAsString(row, colIndex, evaluator));
			break;
		case 20:
		    userBean.setRightLittleFingerprintTemplate(ExcelUtils.getCellAsString(row, colIndex, evaluator));
			break;
		case 21:
		    userBean.setCreateTime(ExcelUtils.getCellAsString(row, colIndex, evaluator));
			break;
		}
    }
	
	/**
	 * Used by readUsers to store one already-extracted string. A null cell is stored as null, and
	 * any column beyond 21 is dropped.
	 */
	private static void fillUserBean(UserSheet.UserBean userBean, int colIndex, String cell) {
		switch(colIndex) {
		case 0:
			userBean.setPin(cell);
			break;
		case 1:
		    userBean.setName(cell);
			break;
		case 2:
		    userBean.setGender(cell);
			break;
		case 3:
		    userBean.setNation(cell);
			break;
		case 4:
		    userBean.setIdentityNumber(cell);
			break;
		case 5:
		    userBean.setCardNo(cell);
			break;
		case 6:
		    userBean.setPhoneNumber(cell);
			break;
		case 7:
		    userBean.setPhotoPath(cell);
			break;
		case 8:
            userBean.setFaceTemplate1(cell);
			break;
		case 9:
            userBean.setFaceTemplate2(cell);
			break;
		case 10:
            userBean.setFaceTemplate3(cell);
			break;
		case 11:
		    userBean.setLeftLittleFingerprintTemplate(cell);
			break;
		case 12:
		    userBean.setLeftRingFingerprintTemplate(cell);
			break;
		case 13:
		    userBean.setLeftMiddleFingerprintTemplate(cell);
			break;
		case 14:
		    userBean.setLeftIndexFingerprintTemplate(cell);
			break;
		case 15:
		    userBean.setLeftThumbFingerprintTemplate(cell);
			break;
		case 16:
		    userBean.setRightThumbFingerprintTemplate(cell);
			break;
		case 17:
		    userBean.setRightIndexFingerprintTemplate(cell);
			break;
		case 18:
		    userBean.setRightMiddleFingerprintTemplate(cell);
			break;
		case 19:
		    userBean.setRightRingFingerprintTemplate(cell);
			break;
		case 20:
		    userBean.setRightLittleFingerprintTemplate(cell);
			break;
		case 21:
		    userBean.setCreateTime(cell);
			break;
		}
    }
	
	/**
	 * Returns null when userFile is null, when excelFileType is neither XLSX nor XLS, when the
	 * reader yields no rows, when only the header row exists, or when parsing throws. If data rows
	 * exist, parentFile must be non-null, because its path is recorded on every bean.
	 */
	public static UserSheet readUsers(File userFile, File parentFile, int excelFileType) {
		if (userFile == null) {
			return null;
		}

		try {
			List<String[]> list = null;

			// Any other type value leaves list null, and the empty check below then returns null.
			if (excelFileType == ExcelUtils.TYPE_XLSX) {
				list = XLSXCovertCSVReader.readerExcel(userFile.getAbsolutePath(), ExcelUtils.DEFAULT_MIN_COLUMNS);
			} else if (excelFileType == ExcelUtils.TYPE_XLS) {
				list = new XLSCovertCSVReader(userFile.getPath(), ExcelUtils.DEFAULT_MIN_COLUMNS).process();
			}

			if (ListUtils.isEmpty(list)) {
				return null;
			}

			UserSheet userSheet = new UserSheet();
			// A one-row list holds just the header, so it falls through to the final return null.
			if (list.size() > 1) {
				// the first row holds the column headers
				for (int i = 1; i < list.size(); i++) {
					String[] arrays = list.get(i);
					UserSheet.UserBean userBean = new UserSheet.UserBean();
					userBean.setParentFileFolder(parentFile.getAbsolutePath());

					// A short row sets only the fields it reaches, and the rest keep the bean's
					// defaults.
					for (int colIndex = 0; colIndex < arrays.length; colIndex++) {
						fillUserBean(userBean, colIndex, arrays[colIndex]);
					}
					userSheet.addUserBean(userBean);
				}
				// The parsed rows are dropped once they have been copied into beans.
				list.clear();
				return userSheet;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OpenXML4JException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * The parent folder and workbook type are taken from the file's own path. userFile must not be
	 * null here, since it is dereferenced before the other overload's null check.
	 */
	public static UserSheet readUsers(File userFile) {
		return readUsers(userFile, userFile.getParentFile(), ExcelUtils.getExcelType(userFile.getAbsolutePath()));
    }
	
	/**
	 * Builds the workbook in memory and writes it to absolutePath. Returns true only after the
	 * write and the flush both succeed. An empty path, a null sheet or an empty sheet returns
	 * false before any workbook is created.
	 */
	private static boolean writeUser(final Context context, String absolutePath, UserSheet userSheet, String timestamp, String fileFolderRelativePath, int excelType) {
        if (TextUtils.isEmpty(absolutePath) || userSheet == null || userSheet.isEmpty()) {
            return false;
        }
        Workbook book = null;
        FileOutputStream fileOutputStream = null;
        try {
            book = ExcelUtils.createWorkbook(excelType);
            // The sheet name comes from a string resource formatted with the timestamp.
            Sheet currentSheet = ExcelUtils.createSheet(book, context.getString(R.string.user_sheet_name, timestamp));

            List<Integer> colWidth = userSheet.getColWidth();
            if (colWidth != null && !colWidth.isEmpty()) {
                int size = colWidth.size();
                for (int colIndex = 0; colIndex < size; colIndex++) {
                    int width = colWidth.get(colIndex);
                    if (width > 0) {
                        // POI column width is measured in 1/256 of a character, so a stored width
                        // of 20 becomes 5120. Zero or negative widths keep the default.
                        currentSheet.setColumnWidth(colIndex, width * 256);
                    }
                }
                colWidth.clear();
            }
            int rowIndex = 0;

            // 获取列的名称
            List<String> headName = userSheet.getHeadName(context);
            // headName must hold at least this many entries, or headName.get below fails.
            int length = userSheet.getColumnNum();

            Row rowHead;
            if (length > 0) {
                Cell cellHead;
                CellStyle headStyle = ExcelUtils.createHeadCellStyle(book);
                headStyle.setFillForegroundColor(IndexedColors.GREEN.getIndex());
                headStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
                // The header takes row 0 and the data rows start at 1. When the column count is 0,
                // no header is written.
                rowHead = ExcelUtils.createRow(currentSheet, rowIndex++);

                for (int cellIndex = 0; cellIndex < length; cellIndex++) {
                    cellHead = ExcelUtils.createCell(rowHead, cellIndex);
                    if (headName.get(cellIndex) != null) {
                        cellHead.setCellValue(headName.get(cellIndex));
                    } else {
                        cellHead.setCellValue("");
                    }
                    cellHead.setCellStyle(headStyle);
                }
                headName.clear();
            }

            Cell cell;
            Row row;
            CellStyle cellStyle = ExcelUtils.createDefaultCellStyle(book);
            DataFormat format = book.createDataFormat();
            // The "@" format marks cells as text, so numeric-looking values such as PINs or card
            // numbers are not reformatted as numbers.
            cellStyle.setDataFormat(format.getFormat("@"));
            CellStyle linkStyle = ExcelUtils.createDefaultHylinkStyle(book);
            CreationHelper creationHelper = book.getCreationHelper();
            //数据
            final int columnSize = userSheet.getColumnNum();
            final List<UserSheet.UserBean> beanList = userSheet.getUserBeanList();
            final int userSize = beanList.size();
            for (int userIndex = 0; userIndex < userSize; userIndex++) {
                row = ExcelUtils.createRow(currentSheet, rowIndex++);
                final UserSheet.UserBean bean = beanList.get(userIndex);

                for (int colIndex = 0; colIndex < columnSize; colIndex++) {
                    // Each value is built from the export folder path and the two subfolder names,
                    // so file columns can point into this export's folders.
                    final String data = userSheet.getColData(bean, colIndex, fileFolderRelativePath, WHITELIST_PHOTO_FOLDER, WHITELIST_BIOMETRIC_IMAGE_FOLDER);
                    cell = ExcelUtils.createCell(row, colIndex);
                    // photo and face template columns are written as file links
                    if (!TextUtils.isEmpty(data) && (colIndex == 7 || colIndex == 8 || colIndex == 9 || colIndex == 10)) {
                        cell.setCellValue(data);
                        Hyperlink link = creationHelper.createHyperlink(Hyperlink.LINK_FILE);
                        link.setAddress(data);
                        cell.setHyperlink(link);
                        cell.setCellStyle(linkStyle);
                    } else {
                        if (data != null) {
                            ExcelUtils.setCellValueByType(cell, Cell.CELL_TYPE_STRING, data);
                        } else {
                            cell.setCellValue("");
                        }
                        cell.setCellStyle(cellStyle);
                    }
                }
            }
            // Clears the list returned by getUserBeanList after all rows are built.
            beanList.clear();
            // The file is opened only after every cell is filled, so an error while building
            // leaves no output file behind.
            fileOutputStream = new FileOutputStream(absolutePath);
            book.write(fileOutputStream);
            fileOutputStream.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed before the workbook, and close errors are ignored so that
            // cleanup always finishes.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (book != null) {
                try {
                    book.close();
                } catch (IOException ignored) {
                }
            }
            // For a streaming workbook, dispose removes the temporary files that hold the flushed
            // rows.
            if (book instanceof SXSSFWorkbook) {
                ((SXSSFWorkbook) book).dispose();
            }
            // Requests a garbage collection and finalization to release the workbook memory after
            // large exports.
            Runtime.getRuntime().gc();
            System.runFinalization();
        }
        return false;
    }
	
	/**
	 * Exports into parentFile/person_<stamp>/person_<stamp>.xlsx, with photo and biometric_image
	 * folders next to the file. Each mkdirs returns false if the folder already exists or cannot
	 * be made, so an existing export folder with the same stamp also makes this return false.
	 */
	public static boolean writeUser(Context context, File parentFile, UserSheet userSheet) {
        if (parentFile == null || userSheet == null || userSheet.isEmpty()) {
            return false;
        }
        final String currentTime = new SimpleDateFormat(WHITELIST_FILE_DATE_FORMAT, Locale.getDefault()).format(new Date());
        final File targetFolder = new File(parentFile, WHITELIST_FILE_PREFIX + currentTime);
        final File targetFile = new File(targetFolder, WHITELIST_FILE_PREFIX + currentTime + WHITELIST_FILE_SUFFIX);
        if (!targetFolder.mkdirs()) {
            return false;
        }
        final File photoFolder = new File(targetFolder, WHITELIST_PHOTO_FOLDER);
        if (!photoFolder.mkdirs()) {
            return false;
        }
        
        final File bioFolder = new File(targetFolder, WHITELIST_BIOMETRIC_IMAGE_FOLDER);
        if (!bioFolder.mkdirs()) {
            return false;
        }
        // The type is worked out from the .xlsx name. The same stamp names the sheet, and the
        // folder's absolute path is passed as the base for the file columns.
        return writeUser(context, targetFile.getAbsolutePath(), userSheet, currentTime, targetFolder.getAbsolutePath(), ExcelUtils.getExcelType(targetFile.getAbsolutePath()));
    }
}
