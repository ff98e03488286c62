/*
 * Robolectric test that creates the app's main activity, whose creation prints a crypto self test
 * to System.out. It captures that output and checks the encrypted and decrypted lines of the
 * device record.
 */
package com.quanetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * The crypto self-test screen runs the whole key exchange and a base64 round trip through the
 * crypto library and prints each step.
 */
@RunWith(RobolectricTestRunner.class)

public class CryptoSelfTestScreenTest {
    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
    private PrintStream mOldOut;

    /**
     * Before each test, standard out is swapped for an in-memory stream with autoflush, so every
     * print lands in mOut. restoreOut puts the old stream back so later tests print normally.
     */
    @Before
    public void captureOut() {
        mOldOut = System.out;
        System.setOut(new PrintStream(mOut, true));
    }

    @After
    public void restoreOut() {
        System.setOut(mOldOut);
    }

    @Test
    public void selfTestEncryptsAndDecryptsTheDeviceRecord() {
        // Creating the activity is enough, because the self test has finished printing once create
        // returns.
        Robolectric.buildActivity(MainActivity.class).create();

        String out = new String(mOut.toByteArray(), StandardCharsets.UTF_8);
        String encrypted = line(out, "Encrypt Data:");
        String decrypted = line(out, "Decrypt Data:");
        assertTrue(out, decrypted.startsWith("DeviceType=acc,~DeviceName=inPulse+"));
        assertTrue(decrypted.endsWith("AccSupportFunList="));
        // the wire form is base64 of something else than the plain record
        assertTrue(encrypted.matches("[A-Za-z0-9+/=]+"));
        assertEquals(-1, encrypted.indexOf("DeviceType"));
    }

    /**
     * Returns the trimmed remainder of the first output line that starts with prefix. If no line
     * does, it fails and includes the whole output, so a missing step shows everything that was
     * printed.
     */
    private static String line(String out, String prefix) {
        for (String l : out.split("\n")) {
            if (l.startsWith(prefix)) {
                return l.substring(prefix.length()).trim();
            }
        }
        throw new AssertionError("no line " + prefix + " in " + out);
    }
}
