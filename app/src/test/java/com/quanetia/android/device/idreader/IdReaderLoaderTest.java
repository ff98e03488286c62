/*
 * Drives the serial ID reader through a plain file or named pipe that stands in for the port. Each
 * test configures the reader type, port and device path, registers on the event bus and opens the
 * shared loader. The loader's reader then polls the port, and frames written into the file come
 * back as IdReaderEvent objects. text and frame build the bytes a card would send, and nextEvent
 * waits for an event of a given type and drops the others. The types used here are 0 for a card, 2
 * for a failed read and 4 for a card taken off.
 */
package com.quanetia.android.device.idreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.quanetia.android.IDReader.IDPhotoHelper;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.service.BiometricDeviceLoader;
import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.device.metadata.IdReaderEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The ID reader configured for a serial port and opened by the device loader; cards read from the
 * port reach the event bus.
 */
@RunWith(RobolectricTestRunner.class)

public class IdReaderLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    @After
    public void closeReader() {
        // Closes before release so the singleton loader is empty for the next test; the samid
        // property is cleared so one test's value cannot reach the next.
        EventBus.getDefault().unregister(this);
        BiometricDeviceLoader.getLoader().closeIdReader(RuntimeEnvironment.getApplication());
        BiometricDeviceLoader.getLoader().release();
        System.clearProperty("samid");
    }

    /** UCS-2 text block of a card as the reader module sends it. */
    static byte[] text(int kind, String... fields) {
        // Each row is {byte offset, byte length} of one field in the 256-byte block, and fields[i]
        // goes into row i at char offset/2, since a UCS-2 char is two bytes. The length is not
        // enforced: a longer value runs into the next field, and a tenth field throws. For
        // example, the sixth field, 18 digits, starts at byte 122 (char 61) and ends at byte 158,
        // where the seventh begins.
        int[][] layout = {{0, 30}, {30, 2}, {32, 4}, {36, 16}, {52, 70}, {122, 36}, {158, 30}, {188, 16}, {204, 16}};
        char[] chars = new char[128];
        // Positions left unwritten stay spaces, so short values come out space padded.
        Arrays.fill(chars, ' ');
        for (int i = 0; i < fields.length; i++) {
            fields[i].getChars(0, fields[i].length(), chars, layout[i][0] / 2);
        }
        if (kind != 0) {
            // Char 124 is byte 248; kind 0 leaves a space there, and callers that need a letter
            // there set it themselves.
            chars[124] = (char) kind;
        }
        // 128 chars in UTF-16LE give exactly 256 bytes, low byte first.
        return new String(chars).getBytes(StandardCharsets.UTF_16LE);
    }

    static byte[] frame(byte[] text, byte[] photo) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        // Payload header: text and photo lengths as two-byte big-endian values, then two zero
        // bytes. write keeps only the low 8 bits, so lengths above 65,535 would wrap. A 256-byte
        // text and a 1,024-byte photo give 01 00 04 00 00 00.
        payload.write(text.length >> 8);
        payload.write(text.length);
        payload.write(photo.length >> 8);
        payload.write(photo.length);
        payload.write(0);
        payload.write(0);
        payload.write(text, 0, text.length);
        payload.write(photo, 0, photo.length);
        byte[] p = payload.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69}, 0, 5);
        // Whole payload length, big-endian, after the five fixed bytes: for that text and photo it
        // is 6 + 1,280 = 1,286, written as 05 06.
        out.write(p.length >> 8);
        out.write(p.length);
        out.write(p, 0, p.length);
        return out.toByteArray();
    }

    private File port() throws Exception {
        // A fresh empty regular file, so a read finds end of file at once.
        return tmp.newFile("ttyS3");
    }

    /** Puts a card on the reader once it polls: its frame arrives on the serial port. */
    private void placeCard(File port, byte[] frame) throws Exception {
        // Waiting for a failed read first means the reader is already polling when the frame
        // arrives; it also consumes that event.
        nextEvent(2);
        // Append mode keeps anything already in the file.
        try (FileOutputStream out = new FileOutputStream(port, true)) {
            out.write(frame);
        }
    }

    private void openSerialReader(File port) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeviceConfig.getDefault().setDefaultIdReaderType(context, BiometricDeviceType.ID_READER_SERIAL.getId());
        DeviceConfig.getDefault().setDefaultIdReaderPort(context, 3);
        DeviceConfig.getDefault().setDefaultIdReaderSerialPortDevice(context, port.getPath());
        // Registered before the open so events from the first poll are caught.
        EventBus.getDefault().register(this);
        BiometricDeviceLoader.getLoader().initialize();
        assertTrue(BiometricDeviceLoader.getLoader().openIdReader(context));
    }

    @Subscribe
    public void onIdReaderEvent(IdReaderEvent e) {
        events.add(new Object[]{e.getType(), e.getMetadata(), e.getSamId()});
    }

    private Object[] nextEvent(int type) throws InterruptedException {
        // Polls in 500 ms steps for up to 10 s and skips events of other types; skipped events are
        // gone for any later call.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Object[] e = events.poll(500, TimeUnit.MILLISECONDS);
            if (e != null && (Integer) e[0] == type) {
                return e;
            }
        }
        throw new AssertionError("no event of type " + type);
    }

    @Test
    public void residentCardReadFromSerialPortReachesListener() throws Exception {
        byte[] photo = new byte[1024];
        for (int i = 0; i < photo.length; i++) {
            // Values 0, 8, ... 248, repeating every 32 bytes.
            photo[i] = (byte) (i % 32 * 8);
        }
        File port = port();
        openSerialReader(port);
        placeCard(port, frame(text(0, "张三", "1", "01", "19900102", "北京市东城区正义路1号",
                "110101199001021234", "北京市公安局东城分局", "20100101", "20300101"), photo));

        Object[] event = nextEvent(0);
        IdCardMetadata card = (IdCardMetadata) event[1];
        assertEquals("张三", card.getName());
        // Gender code 1 and nation code 01 come back as text, and the dates are reformatted.
        assertEquals("男", card.getGender());
        assertEquals("汉", card.getNation());
        assertEquals("1990-01-02", card.getBirth());
        assertEquals("110101199001021234", card.getId());
        assertEquals("北京市公安局东城分局", card.getAuthority());
        assertEquals("2010.01.01-2030.01.01", card.getValidityTime());
        assertEquals(1, card.getType());
        // the SAM id goes with the event, padded to 32 digits
        assertEquals(32, ((String) event[2]).length());
        // the photo is decoded into a 102 x 126 picture
        Bitmap bitmap = IDPhotoHelper.bytes2bitmap(card.getPhotoData());
        assertNotNull(bitmap);
        assertEquals(102, bitmap.getWidth());
        assertEquals(126, bitmap.getHeight());
        // Three bytes per pixel: 102 x 126 x 3 = 38,556.
        assertEquals(102 * 126 * 3, card.getBgrPhotoLength());
    }

    @Test
    public void foreignerCardIsReadAsKindTwo() throws Exception {
        // Built by hand because this block's layout differs from what text writes: the Latin name
        // is at byte 0 and the Chinese name at byte 158.
        char[] chars = new char[128];
        Arrays.fill(chars, ' ');
        put(chars, 0, "ZHANG SAN");
        put(chars, 120, "2");
        put(chars, 122, "USA110079010112");
        put(chars, 152, "USA");
        put(chars, 158, "张三");
        put(chars, 188, "20150101");
        put(chars, 204, "20250101");
        put(chars, 220, "19790101");
        put(chars, 236, "01");
        put(chars, 240, "1100");
        // Char 124 is byte 248, the spot text fills with its kind.
        chars[124] = 'I';
        File port = port();
        openSerialReader(port);
        // No photo, so the photo length in the frame is 0.
        placeCard(port, frame(new String(chars).getBytes(StandardCharsets.UTF_16LE), new byte[0]));

        IdCardMetadata card = (IdCardMetadata) nextEvent(0)[1];
        assertEquals(2, card.getType());
        assertEquals("张三", card.getName());
        assertEquals("ZHANG SAN", card.getAlias());
        // The code 2 at byte 120 comes back as 女, and the three letters at byte 152 as the nation.
        assertEquals("女", card.getGender());
        assertEquals("USA", card.getNation());
        assertEquals("1979-01-01", card.getBirth());
    }

    private static void put(char[] chars, int byteOffset, String s) {
        // Offsets are in bytes and are halved into char positions; an odd offset rounds down, so
        // 121 would land on char 60 like 120.
        s.getChars(0, s.length(), chars, byteOffset / 2);
    }

    @Test
    public void cardTakenOffIsReportedWhenEnabled() throws Exception {
        // Turns on the taken-off event that the test waits for after the card is read.
        SettingManager.getDefault().setProperty(RuntimeEnvironment.getApplication(),
                "pref_key_idreader_off_card_event_enabled", true);
        File port = port();
        openSerialReader(port);
        placeCard(port, frame(text(0, "王五", "1", "03", "20000101", "拉萨市",
                "540102200001010011", "拉萨市公安局", "20200101", "20300101"), new byte[0]));

        assertEquals("王五", ((IdCardMetadata) nextEvent(0)[1]).getName());
        // two failed reads in a row after a card count as the card taken off
        assertEquals(null, nextEvent(4)[1]);
    }

    @Test
    public void emptyReaderReportsFailedReads() throws Exception {
        openSerialReader(port());

        // An empty file yields failed reads that carry no card data.
        Object[] event = nextEvent(2);
        assertEquals(null, event[1]);
    }

    @Test
    public void silentSerialPortReportsFailedReads() throws Exception {
        // a port that sends nothing: a read waits for data instead of finding the end of a file
        File port = new File(tmp.getRoot(), "ttyS3");
        // Needs a mkfifo command on the host; a nonzero exit fails the test before the reader
        // opens.
        assertEquals(0, new ProcessBuilder("mkfifo", port.getPath()).start().waitFor());
        openSerialReader(port);
        try {
            assertEquals(null, nextEvent(2)[1]);
        } finally {
            // bytes keep coming until the reader closes the port, so no read is left waiting
            Thread feeder = new Thread(() -> {
                try (FileOutputStream out = new FileOutputStream(port)) {
                    while (true) {
                        out.write(new byte[64]);
                    }
                } catch (Exception e) {
                    // the reader closed the port
                }
            });
            // Daemon, so a feeder still blocked opening or writing the pipe cannot keep the JVM
            // running.
            feeder.setDaemon(true);
            feeder.start();
        }
    }
}
