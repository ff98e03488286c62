/*
 * Hands FaceAnalyzer a licence byte array and checks that it is refused with a recorded error. It
 * then checks that init returns -1 and the engine stays uninitialised. The .config folder on
 * external storage, where the program keeps its configuration files, is created first.
 */
package com.quanetia.android.biometric.recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The face algorithm stays behind its licence: a licence file handed in is refused and the engine
 * does not start.
 */
@RunWith(RobolectricTestRunner.class)

public class FaceEngineLicenceTest {
    @Test
    public void licenceIsRefusedAndEngineStaysDown() {
        Context context = RuntimeEnvironment.getApplication();
        new File(Environment.getExternalStorageDirectory(), ".config").mkdirs();
        byte[] licence = "LICENSE-KEY-0123456789ABCDEF".getBytes(StandardCharsets.UTF_8);

        // The whole array is passed: offset 0, length equal to the byte count.
        assertFalse(FaceAnalyzer.getInstance().authorize(context, licence, 0, licence.length));
        assertEquals("Licence authentication failed(-10)", FaceAnalyzer.getInstance().getLastError());
        assertFalse(FaceAnalyzer.getInstance().isAuthorized());
        // init is called after the refused licence; the -1 and the false flag show that the engine
        // does not start without authorization.
        assertEquals(-1, FaceAnalyzer.getInstance().init(context));
        assertFalse(FaceAnalyzer.getInstance().isInitialized());
    }
}
