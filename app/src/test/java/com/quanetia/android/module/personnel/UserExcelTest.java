/*
 * Tests UserExcelProcessor directly, without any screen. The first test builds a UserSheet with
 * one bean that carries a photo file and a Base64 fingerprint template. It writes the sheet with
 * writeUser, reads the produced .xlsx back with readUsers, and checks the fields, the template
 * bytes, the empty template slots and the copied photo. The other two tests write old-format .xls
 * workbooks with Apache POI. One checks that cells are read by column index, that a numeric PIN
 * comes back as its digits and that a missing cell gives empty text. The other checks that a sheet
 * with only a header row reads as null.
 */
package com.quanetia.android.module.personnel;

import android.content.Context;
import android.util.Base64;

import com.quanetia.android.module.personnel.provider.local.UserExcelProcessor;
import com.quanetia.android.module.personnel.provider.local.UserSheet;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The personnel sheet: what the export writes (.xlsx with its photo folder) reads back, and an
 * .xls sheet is read by column position.
 */
@RunWith(RobolectricTestRunner.class)
public class UserExcelTest {

    /**
     * A fresh folder for each test, deleted afterwards; it holds the photo, the export and the
     * .xls inputs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void exportedSheetReadsBackWithTemplatesAndCopiedPhoto() throws Exception {
        // Four known bytes, so that the copied photo can be compared byte for byte.
        File photo = tmp.newFile("avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // NO_WRAP keeps the Base64 text on one line, so the cell holds no line breaks; the five
        // bytes must decode back exactly.
        byte[] template = new byte[]{9, 8, 7, 6, 5};
        UserSheet sheet = new UserSheet();
        UserSheet.UserBean bean = new UserSheet.UserBean();
        bean.setParentFileFolder("");
        bean.setPin("1001");
        bean.setName("Alice");
        bean.setGender("Female");
        bean.setIdentityNumber("110101199003070011");
        bean.setPhotoPath(photo.getAbsolutePath());
        bean.setRightIndexFingerprintTemplate(Base64.encodeToString(template, Base64.NO_WRAP));
        sheet.addUserBean(bean);

        File exportDir = tmp.newFolder("export");
        // writeUser reports success as a boolean.
        assertTrue(UserExcelProcessor.writeUser(context, exportDir, sheet));

        // listFiles()[0] relies on the export creating exactly one entry, a subfolder, in the
        // otherwise empty exportDir. The sheet inside is named after that subfolder.
        File folder = exportDir.listFiles()[0];
        File xlsx = new File(folder, folder.getName() + ".xlsx");
        assertTrue(xlsx.exists());

        UserSheet read = UserExcelProcessor.readUsers(xlsx);
        assertNotNull(read);
        assertEquals(1, read.getUserBeanList().size());
        UserSheet.UserBean back = read.getUserBeanList().get(0);
        assertEquals("1001", back.getPin());
        assertEquals("Alice", back.getName());
        assertEquals("110101199003070011", back.getIdentityNumber());
        // The filled slot decodes to the original bytes, while an unset slot decodes to null
        // rather than an empty array.
        assertArrayEquals(template, back.decodeRightIndexFingerprint());
        assertNull(back.decodeLeftThumbFingerprint());
        assertTrue(back.isFaceTemplateEmpty());
        // The photo went into the export's photo folder and the row points at that copy.
        File copied = new File(back.getPhotoPath());
        // The read row points at the copy in the export's "photo" folder, not at the original
        // temporary file.
        assertEquals(new File(folder, "photo"), copied.getParentFile());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, java.nio.file.Files.readAllBytes(copied.toPath()));
    }

    @Test
    public void xlsSheetIsReadByColumnWithNumericPinsAsTyped() throws Exception {
        File xls = tmp.newFile("people.xls");
        // HSSFWorkbook writes the old binary .xls format; try-with-resources closes both the
        // workbook and the stream after the write.
        try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
            Sheet sheet = book.createSheet("people");
            Row head = sheet.createRow(0);
            head.createCell(0).setCellValue("PIN");
            head.createCell(1).setCellValue("Name");
            Row row = sheet.createRow(1);
            // A numeric cell, held by POI as a double; it must come back as "2002" with no decimal
            // part.
            row.createCell(0).setCellValue(2002);
            row.createCell(1).setCellValue("Bob");
            // column 2 (gender) left out
            row.createCell(4).setCellValue("110101199003070011");
            book.write(out);
        }

        UserSheet read = UserExcelProcessor.readUsers(xls);
        assertNotNull(read);
        UserSheet.UserBean bean = read.getUserBeanList().get(0);
        assertEquals("2002", bean.getPin());
        assertEquals("Bob", bean.getName());
        // A missing cell reads as empty text, not null.
        assertEquals("", bean.getGender());
        assertEquals("110101199003070011", bean.getIdentityNumber());
    }

    @Test
    public void headerOnlySheetReadsAsNothing() throws Exception {
        File xls = tmp.newFile("empty.xls");
        try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
            // Only the header row exists.
            book.createSheet("people").createRow(0).createCell(0).setCellValue("PIN");
            book.write(out);
        }
        // A sheet with no data rows gives null rather than an empty UserSheet.
        assertNull(UserExcelProcessor.readUsers(xls));
    }
}
