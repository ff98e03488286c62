/*
 * Runs a USB ID reader through the shared loader, with ShadowCardOnUsbReader as the connection.
 * The test attaches the device, configures the USB reader type and opens it. It waits for the
 * first failed poll and only then puts the card's frame on the shadow. The card's text block
 * starts from IdReaderLoaderTest.text and is patched with the fields this kind of card carries.
 */
package com.quanetia.android.device.idreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.service.BiometricDeviceLoader;
import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.UsbTestDevices;
import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.device.metadata.IdReaderEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The USB ID reader opened by the device loader; a Hong Kong/Macau/Taiwan residence card on it
 * reaches the event bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCardOnUsbReader.class)
public class UsbIdReaderLoaderTest {
    /**
     * Only card events (type 0) go to cards, while types records every event in arrival order.
     */
    private final LinkedBlockingQueue<IdCardMetadata> cards = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<Integer> types = new LinkedBlockingQueue<>();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
        BiometricDeviceLoader.getLoader().closeIdReader(context);
        BiometricDeviceLoader.getLoader().release();
        System.clearProperty("samid");
    }

    @Subscribe
    public void onIdReaderEvent(IdReaderEvent e) {
        types.add(e.getType());
        if (e.getType() == 0) {
            cards.add(e.getMetadata());
        }
    }

    @Test
    public void residenceCardReachesTheEventBus() throws Exception {
        // Decoded back into 128 chars so that more fields can be written at char positions: the
        // certificate number at char 110 (byte 220), the issue count at char 119 (byte 238) and J
        // at char 124.
        char[] chars = new String(IdReaderLoaderTest.text(0, "李四", "2", "", "19851231", "香港特别行政区",
                "810000198512310022", "公安部出入境管理局", "20180901", "20280901"), "UTF-16LE").toCharArray();
        "H60012345".getChars(0, 9, chars, 110);
        "05".getChars(0, 2, chars, 119);
        chars[124] = 'J';
        // Empties the static frame so a card left by an earlier test cannot be read before the
        // wait below.
        ShadowCardOnUsbReader.put(new byte[0]);
        UsbTestDevices.attach(context, 1024, 50010, 0xFF, true);
        DeviceConfig.getDefault().setDefaultIdReaderType(context, BiometricDeviceType.ID_READER_USB.getId());
        EventBus.getDefault().register(this);
        BiometricDeviceLoader.getLoader().initialize();
        assertTrue(BiometricDeviceLoader.getLoader().openIdReader(context));
        // the card goes on the reader once it polls
        assertEquals(Integer.valueOf(2), types.poll(10, TimeUnit.SECONDS));
        // The first event has to be a failed read (type 2), since the shadow returns -1 while its
        // frame is empty; the card goes on only after that.
        ShadowCardOnUsbReader.put(IdReaderLoaderTest.frame(new String(chars).getBytes("UTF-16LE"), new byte[0]));

        IdCardMetadata card = cards.poll(10, TimeUnit.SECONDS);
        assertNotNull(card);
        // Gender code 2 reads as 女, and the issue count "05" reads as the number 5.
        assertEquals(3, card.getType());
        assertEquals("李四", card.getName());
        assertEquals("女", card.getGender());
        assertEquals("H60012345", card.getCertificateNumber());
        assertEquals(5, card.getNumberOfIssues());
        assertEquals("2018.09.01-2028.09.01", card.getValidityTime());
    }
}
