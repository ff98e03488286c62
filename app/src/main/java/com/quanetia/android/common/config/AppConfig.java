/*
 * Loads the device configuration from a YAML document and rejects it unless a signature over it
 * verifies against a public key bundled with the app. The values are then exposed through getters
 * and feature checks. Both the configuration and the signature come from a .config directory on
 * external storage when that file exists, and otherwise from the app's assets. load verifies
 * first, then parses the text into a new AppConfig and copies its fields into the instance load
 * was called on, usually the shared one from getDefault. Getters work before load, but they return
 * null or false and log a notice.
 */
package com.quanetia.android.common.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.quanetia.android.common.R;
import com.quanetia.android.crypto.EncryptionFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class AppConfig {

    private static final String TAG = "AppConfig";

    /**
     * Set to true only by a successful load; checkLoaded reads it to log reads made before that.
     */
    private boolean mLoaded = false;
    private String vendor;
    private String device_model;
    private String serial_no;
    private String version;
    private boolean grant_device_serial_no;
    private String factory_cipher;
    private Map<String, Object> options;
    private Map<String,Object> storage;
    private Map<String,Object> algorithm_version;
    private Map<String, Object> capacity;
    private Map<String, Object> server;

    /**
     * volatile so that a thread passing the unsynchronized null check in getDefault sees a fully
     * constructed instance.
     */
    private static volatile AppConfig sDefault;

    private AppConfig() {

    }

    /**
     * Creates the shared instance lazily; it starts empty and holds configuration values only
     * after load is called on it.
     */
    public static AppConfig getDefault() {
        if (sDefault == null) {
            synchronized (AppConfig.class) {
                if (sDefault == null) {
                    sDefault = new AppConfig();
                }
            }
        }
        return sDefault;
    }

    /**
     * Returns an open stream that the caller must close. An existing file on external storage
     * takes precedence over the bundled asset; if the asset is used and cannot be opened, open
     * throws IOException.
     */
    private InputStream getConfigurationReader(Context context) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/.config/zkbioid_config.yml");
        InputStream configuration = null;
        if (file.exists()) {
            configuration = new FileInputStream(file);
        } else {
            AssetManager assetManager = context.getAssets();
            configuration = assetManager.open("config/zkbioid_config.yml");
        }
        return configuration;
    }

    /**
     * Follows the same override rule as the configuration, though the external file and the asset
     * have different names; the bytes read here are the signature checked against the
     * configuration text.
     */
    private InputStream getSignatureReader(Context context) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/.config/signature.yml");
        InputStream signatureStream = null;
        if (file.exists()) {
            signatureStream = new FileInputStream(file);
        } else {
            AssetManager assetManager = context.getAssets();
            signatureStream = assetManager.open("config/signature");
        }
        return signatureStream;
    }

    /**
     * Returns normally only when the signature matches. Read or key problems surface as their own
     * exceptions, and a mismatch throws SignatureException, which load treats like any other
     * failure.
     */
    private void verify(Context context) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, IOException, InvalidKeyException, SignatureException {
        EncryptionFactory.Signer signer = EncryptionFactory.getSigner();
        // The public key is packaged as a raw resource, so an external configuration is accepted
        // only if it carries a signature this key verifies.
        InputStream key = context.getResources().openRawResource(R.raw.key);
        byte[] b = new byte[key.available()];
        key.read(b);

        key.close();
        signer.setPublicKey(b);

        // 读取签名码
        InputStream signature = null;
        byte[] sign = null;
        try {
            signature = getSignatureReader(context);
            sign = new byte[signature.available()];
            signature.read(sign);
        } finally {
            if (signature != null)
                signature.close();
        }

        // 读取签名内容
        InputStream configuration = null;
        boolean result = false;
        if ((configuration = getConfigurationReader(context)) != null) {
            // Verification reads the same source that getConfigurationReader picks again in load,
            // so an external override is what gets checked, not the asset.
            result = signer.verifySignature(sign, configuration);
            configuration.close();
        }
        Log.i(TAG, "Signature verifies: " + result);
        if (!result) {
            throw new SignatureException("Failed to signature the config.");
        }
    }

    /**
     * Only logs and never blocks the getter, so values read before load come back as null or
     * false.
     */
    private void checkLoaded() {
        if (!mLoaded) {
            Log.i(TAG, "Global config not initialized");
        }
    }

    /**
     * Returns null and leaves this instance unchanged when verification fails for any reason or
     * the document is empty. Otherwise it returns the newly built AppConfig after copying its
     * values into this one. The configuration source is opened twice: once to verify it and once
     * to parse it.
     */
    public AppConfig load(Context context) {

        InputStream reader = null;
        AppConfig config = null;

        try {
            verify(context);
        } catch (Exception e) {
            e.printStackTrace();
            return config;
        }

        try {
            // SafeConstructor limits the first parse to plain maps, lists and scalars, so the text
            // dumped back out carries no custom type tags when loadAs binds it to AppConfig.
            Yaml yaml = new Yaml(new SafeConstructor());
            reader = getConfigurationReader(context);
            Object document = yaml.load(reader);
            if (document != null) {
                config = new Yaml().loadAs(yaml.dump(document), AppConfig.class);
            }
            if (config != null) {
                // The flag is set on the new instance first so that initialize copies it across
                // together with the values.
                config.mLoaded = true;
                initialize(config);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return config;
    }

    /**
     * Copies field by field through plain assignments, so the map fields of this instance and of
     * other refer to the same map objects.
     */
    private void initialize(AppConfig other) {
        this.mLoaded = other.mLoaded;
        this.setSerialno(other.getSerialno());
        this.setAlgorithmVersion(other.getAlgorithmVersion());
        this.setCapacity(other.getCapacity());
        this.setDeviceModel(other.getDeviceModel());
        this.setOptions(other.getOptions());
        this.setServer(other.getServer());
        this.setStorage(other.getStorage());
        this.setVendor(other.getVendor());
        this.setVersion(other.getVersion());
        this.setFactoryCipher(other.getFactoryCipher());
        // The setter is private, so other classes cannot change this flag directly.
        this.setGrantDeviceSerialNoIfNeeded(other.grantDeviceSerialNoIfNeeded());
    }

    public String getVendor() {
        checkLoaded();
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getDeviceModel() {
        checkLoaded();
        return device_model;
    }

    public void setDeviceModel(String device_model) {
        this.device_model = device_model;
    }

    public String getSerialno() {
        checkLoaded();
        return serial_no;
    }

    public void setSerialno(String serial_no) {
        this.serial_no = serial_no;
    }

    public String getVersion() {
        checkLoaded();
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns false until a load succeeds, because the field defaults to false.
     */
    public boolean grantDeviceSerialNoIfNeeded() {
        checkLoaded();
        return grant_device_serial_no;
    }

    private void setGrantDeviceSerialNoIfNeeded(boolean grant_device_serial_no) {
        this.grant_device_serial_no = grant_device_serial_no;
    }

    public Map<String,Object> getOptions() {
        checkLoaded();
        return options;
    }

    public void setOptions(Map<String,Object> options) {
        this.options = options;
    }

    public Map<String, Object> getStorage() {
        checkLoaded();
        return storage;
    }

    public void setStorage(Map<String, Object> storage) {
        this.storage = storage;
    }

    public Map<String, Object> getAlgorithmVersion() {
        checkLoaded();
        return algorithm_version;
    }

    public void setAlgorithmVersion(Map<String, Object> algorithm_version) {
        this.algorithm_version = algorithm_version;
    }

    public Map<String, Object> getCapacity() {
        checkLoaded();
        return capacity;
    }

    public void setCapacity(Map<String, Object> capacity) {
        this.capacity = capacity;
    }

    public Map<String, Object> getServer() {
        checkLoaded();
        return server;
    }

    public void setServer(Map<String, Object> server) {
        this.server = server;
    }

    /**
     * Reads face_identification from options. A missing map or key gives false,
     * {face_identification: true} gives true, and a non-Boolean value throws ClassCastException at
     * the cast.
     */
    public boolean isFaceIdentificationFeatureSupported() {
        Map<String,Object> options = getOptions();
        if (options == null)
            return false;
        Boolean face = (Boolean) options.get("face_identification");
        return face!= null && face;
    }

    /**
     * This check and the ones after it that read options follow the same rule, each with its own
     * key.
     */
    public boolean isFingerprintIdentificationFeatureSupported() {
        Map<String,Object> options = getOptions();
        if (options == null)
            return false;
        Boolean fp = (Boolean) options.get("fingerprint_identification");
        return fp!= null && fp;
    }

    public boolean isIdReaderFeatureSupported() {
        Map<String,Object> options = getOptions();
        if (options == null)
            return false;
        Boolean id = (Boolean) options.get("id_reader");
        return id!= null && id;
    }

    public boolean isFingerSensorFeatureSupported() {
        Map<String,Object> options = getOptions();
        if (options == null)
            return false;
        Boolean finger = (Boolean) options.get("finger_sensor");
        return finger!= null && finger;
    }

    public boolean isCardReaderSupported() {
        Map<String,Object> options = getOptions();
        if (options == null)
            return false;
        Boolean card = (Boolean) options.get("card");
        return card!= null && card;
    }

    public boolean isPrinterSupported() {
        Map<String,Object> options = getOptions();
        if (options == null)
            return false;
        Boolean printer = (Boolean) options.get("printer");
        return printer!= null && printer;
    }

    /**
     * Reads from the server map instead of options; a missing map or key gives false.
     */
    public boolean isBestSupported() {
        Map<String,Object> server = getServer();
        if (server == null)
            return false;
        Boolean value = (Boolean) server.get("best");
        return value != null && value;
    }

    public boolean isPushSupported() {
        Map<String,Object> server = getServer();
        if (server == null)
            return false;
        Boolean value = (Boolean) server.get("push");
        return value != null && value;
    }

    public String getFactoryCipher() {
        checkLoaded();
        return factory_cipher;
    }

    public void setFactoryCipher(String factory_cipher) {
        this.factory_cipher = factory_cipher;
    }

    @Override
    public String toString() {
        return "AppConfig{" +
                "vendor='" + vendor + '\'' +
                ", device_model='" + device_model + '\'' +
                ", serial_no='" + serial_no + '\'' +
                ", version='" + version + '\'' +
                ", grant_device_serial_no=" + grant_device_serial_no +
                ", factory_cipher='" + factory_cipher + '\'' +
                ", options=" + options +
                ", storage=" + storage +
                ", algorithm_version=" + algorithm_version +
                ", capacity=" + capacity +
                ", server=" + server +
                ", mLoaded=" + mLoaded +
                '}';
    }
}
