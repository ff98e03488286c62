/*
 * Writes zkbioid_config.yml into external storage's .config folder and checks that AppConfig.load
 * refuses it both unsigned and signed under a foreign key. After refusal, assertNoFeature checks
 * that every flag reads false and the vendor is null. CONFIG switches on all four options and
 * names a vendor, so any flag reading true would show that the file had been taken. writeConfig
 * runs before each test; only the first test adds signature.yml.
 */
package com.quanetia.android.common.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/**
 * The signed device configuration is a licence check: a configuration is taken only with a
 * signature that the public key in raw/key verifies. No key ships, so nothing passes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private static final String CONFIG = "vendor: test\n"
            + "options:\n  face_identification: true\n  id_reader: true\n  printer: true\n"
            + "server:\n  best: true\n";

    private final Application app = RuntimeEnvironment.getApplication();
    private File configDir;

    @Before
    public void writeConfig() throws Exception {
        configDir = new File(Environment.getExternalStorageDirectory(), ".config");
        configDir.mkdirs();
        write(new File(configDir, "zkbioid_config.yml"), CONFIG.getBytes(StandardCharsets.UTF_8));
    }

    private static void write(File file, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /**
     * Reads AppConfig.getDefault after load, so it checks that a refused file leaves the default
     * state in place.
     */
    private static void assertNoFeature() {
        AppConfig config = AppConfig.getDefault();
        assertFalse(config.isFaceIdentificationFeatureSupported());
        assertFalse(config.isIdReaderFeatureSupported());
        assertFalse(config.isPrinterSupported());
        assertFalse(config.isBestSupported());
        assertNull(config.getVendor());
    }

    @Test
    public void configSignedWithAnotherKeyIsRefused() throws Exception {
        // A fresh 1024-bit DSA pair made on the spot: the signature is valid for the exact config
        // bytes, but it is made with a key the program does not hold.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        KeyPair someoneElse = generator.generateKeyPair();
        Signature dsa = Signature.getInstance("SHA1withDSA");
        dsa.initSign(someoneElse.getPrivate());
        dsa.update(CONFIG.getBytes(StandardCharsets.UTF_8));
        // The raw signature bytes are written as signature.yml next to the config, so load finds a
        // signature that it has to verify and reject.
        write(new File(configDir, "signature.yml"), dsa.sign());

        assertNull(AppConfig.getDefault().load(app));
        assertNoFeature();
    }

    @Test
    public void configWithoutSignatureIsRefused() {
        // neither an external signature nor a bundled one exists
        assertNull(AppConfig.getDefault().load(app));
        assertNoFeature();
    }
}
