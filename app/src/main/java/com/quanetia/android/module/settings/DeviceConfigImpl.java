/*
 * Works out which hardware model the app runs on and loads that model's device and camera settings
 * from XML into the shared DeviceConfig singleton. The model comes from the runtime DeviceType,
 * matched against model names and aliases in the bundled device_config resource. Product
 * strategies then refine it, and B variants are folded into their base models. Settings are read
 * first from an XML file on external storage, which is accepted only if its root tag passes an
 * attribute check, and otherwise from a bundled XML resource named after the lowercased model. One
 * pull-parser walk in loadDeviceConfig sends each bool, int and string tag to a DeviceConfig
 * setter and collects camera and screen tags into CameraParams.
 */
package com.quanetia.android.module.settings;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.Camera;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Xml;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.common.router.IDeviceProvider;
import com.quanetia.android.module.settings.product.GiktechStrategy;
import com.quanetia.android.module.settings.product.Mt6735Strategy;
import com.quanetia.android.module.settings.product.ProductContext;
import com.quanetia.android.module.settings.product.ProductStrategy;
import com.quanetia.android.module.settings.product.Rk3288Strategy;
import com.quanetia.android.module.settings.product.QuaneTiaStrategy;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ARouter resolves this class through this path, so callers reach it as an IDeviceProvider.
 */
@Route(path = "/settings/device_config")
public final class DeviceConfigImpl implements IDeviceProvider {

    private static final String TAG = "DeviceConfigImpl";

    /**
     * Nothing is prepared here. The work happens in load, restore and recoveryDeviceParams, each
     * of which reads its own XML.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public String evaluateDeviceModel(Context context) {
        // Detects the model afresh on every call from the device_config resource and DeviceType,
        // without reading or writing the stored model.
        String model = findDeviceModel(context);
        return verifyDeviceModelIfId800Or820(context, model);
    }

    /**
     * Reapplies the bundled XML for the stored model with useFactorySetting true, which turns off
     * the version comparison, so every value is written again even when the version matches. Parse
     * errors are only printed, and values set before the failing tag stay applied.
     */
    @Override
    public void recoveryDeviceParams(Context context) {
        String m = DeviceConfig.getDefault().getDeviceModel(context);
        if (TextUtils.isEmpty(m)) {
            m = "unknown";
        }
        m = m.toLowerCase();
        // Resource names are lowercase, so a stored model "ABC" is looked up as R.xml.abc. An
        // empty model becomes "unknown" first. getIdentifier returns 0 when no such resource
        // exists, and the method then returns without changes.
        int xml = context.getResources().getIdentifier(m, "xml", context.getPackageName());
        if (xml == 0) {
            return;
        }

        XmlResourceParser parser = context.getResources().getXml(xml);
        try {
            loadDeviceConfig(context, parser, true, false);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The resource parser is closed on every path, including after a parse error.
            parser.close();
        }
    }

    @Override
    public void load(Context context) {
        // Runs before the model is read, because initDeviceConfig stores a freshly detected model
        // when none is stored yet.
        initDeviceConfig(context);

        String model = DeviceConfig.getDefault().getDeviceModel(context);
        if (!TextUtils.isEmpty(model)) {
            DeviceConfig.getDefault().setDeviceModel(model);
        }
    }

    @Override
    public void restore(Context context) {
        // Same loading as load, but without the follow-up one-argument setDeviceModel call.
        initDeviceConfig(context);
    }

    @Override
    public void destroy() {

    }

    /**
     * Tries the external file first. Only if that did not return true does it try the bundled
     * resource named after the model. When no model is stored, one is detected and stored between
     * the two steps, so the resource lookup has a name to use.
     */
    private static void initDeviceConfig(Context context) {
        InputStream in = null;
        boolean loaded = false;
        try {
            // Built from the external storage root plus a fixed relative path. FileInputStream
            // throws FileNotFoundException, which is an IOException, when the file is absent, so a
            // missing file lands in the catch below with loaded false.
            String path = Environment.getExternalStorageDirectory().getPath() + "/zkbioid/zkbioid_config.xml";
            in = new FileInputStream(path);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // onlyForDebug true makes the root tag pass the attribute check, and useFactorySetting
            // false keeps the version comparison active.
            loaded = loadDeviceConfig(context, parser, false, true);
        } catch (XmlPullParserException e) {
            // Values applied before a parse error are not rolled back. Only loaded is reset, so
            // the bundled resource is tried next.
            loaded = false;
        } catch (IOException e) {
            loaded = false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String m = DeviceConfig.getDefault().getDeviceModel(context);
        // Detection runs only when no model is stored, so a stored model keeps priority over what
        // the hardware reports.
        if (TextUtils.isEmpty(m)) {
            m = verifyDeviceModelIfId800Or820(context, findDeviceModel(context));
            DeviceConfig.getDefault().setDeviceModel(context, m);
        }
        // True from the external file means its device-model tag was fully read or its version was
        // already configured, and either way the bundled resource is skipped.
        if (loaded) {
            return;
        }
        if (TextUtils.isEmpty(m)) {
            m = "unknown";
        }
        // Lowercased to match Android resource naming, e.g. a model "XYZ1" looks for R.xml.xyz1
        // and returns quietly if there is none.
        m = m.toLowerCase();

        int xml = context.getResources().getIdentifier(m, "xml", context.getPackageName());
        if (xml == 0) {
            return;
        }

        XmlResourceParser parser = context.getResources().getXml(xml);
        try {
            // Unlike recoveryDeviceParams, this passes useFactorySetting false, so a resource
            // whose version equals the stored one is skipped once configuration has happened
            // before.
            loadDeviceConfig(context, parser, false, false);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
    }

    /**
     * 评估设备型号，确保规范
     *
     * @param context     Context
     * @param realModel 内部提供的设备型号
     * @return 设备型号
     */
    private static String evaluateDeviceModel(Context context, String realModel) {

        // Only four model families get a strategy, and ID500B and ID500D share the MT6735 one. The
        // strategy's evaluated DeviceType supplies the returned model, which can therefore differ
        // from realModel.
        ProductStrategy strategy = null;
        if (DeviceType.GIKTECH.getModel().equalsIgnoreCase(realModel)) {
            strategy = new GiktechStrategy();
        } else if (DeviceType.RK3288.getModel().equalsIgnoreCase(realModel)) {
            strategy = new Rk3288Strategy();
        } else if (DeviceType.ID500B.getModel().equalsIgnoreCase(realModel) || DeviceType.ID500D.getModel()
                .equalsIgnoreCase(realModel)) {
            strategy = new Mt6735Strategy();
        } else if (DeviceType.QUANETIA.getModel().equalsIgnoreCase(realModel)) {
            strategy = new QuaneTiaStrategy();
        }
        if (strategy != null) {
            ProductContext productContext = new ProductContext(strategy);
            return productContext.evaluate(context).getModel();
        }

        // A model without a strategy is passed through unchanged. Only an empty or null one is
        // replaced by the localized unknown string.
        if (TextUtils.isEmpty(realModel)) {
            realModel = context.getString(R.string.unknown);
        }

        return realModel;
    }

    /**
     * Every model except ID500 (any case) is returned unchanged. A generic ID500 is narrowed
     * through the MT6735 strategy only when the runtime DeviceType is ID500B, ID500D or ID510C,
     * and is otherwise kept.
     */
    private static String verifyDeviceModelIfMtk(Context context, String model) {
        String id500 = DeviceType.ID500.getModel();
        if (!id500.equalsIgnoreCase(model)) {
            return model;
        }
        if (DeviceType.getDeviceType() == DeviceType.ID500B || DeviceType.getDeviceType() == DeviceType.ID500D
                || DeviceType.getDeviceType() == DeviceType.ID510C) {
            ProductStrategy strategy = new Mt6735Strategy();
            ProductContext productContext = new ProductContext(strategy);
            return productContext.evaluate(context).getModel();
        }
        return model;
    }

    /**
     * Folds B variants into their base model, so both use one stored name and one configuration
     * resource. For example, a model equal to ID800B's name in any case becomes ID800's name. Any
     * other model, including null, is returned as is.
     */
    private static String verifyDeviceModelIfId800Or820(Context context, String model) {
        String id800b = DeviceType.ID800B.getModel();
        if (id800b.equalsIgnoreCase(model)) {
            return DeviceType.ID800.getModel();
        }

        String id820b = DeviceType.ID820B.getModel();
        if (id820b.equalsIgnoreCase(model)) {
            return DeviceType.ID820.getModel();
        }
        return model;
    }

    /**
     * Find device model with appropriate strategy
     */
    private static String findDeviceModel(Context context) {
        // Builds a map from each device-model tag's first attribute value to the text of its alias
        // children. It then matches the runtime DeviceType model against keys and aliases,
        // ignoring case.
        XmlResourceParser parser = context.getResources().getXml(R.xml.device_config);

        Map<String, Set<String>> all = new HashMap<>();
        try {
            String currentDeviceModel = null;
            Set<String> alias = null;
            // Walks the events by hand. A parse error is only printed and ends the loop, leaving
            // the entries completed before it in the map.
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String startTagName = parser.getName();
                        if ("device-model".equals(startTagName)) {
                            parser.getAttributeName(0);
                            // The first attribute's value is the canonical model name, and each
                            // device-model tag starts a fresh alias set.
                            currentDeviceModel = parser.getAttributeValue(0);
                            alias = new HashSet<>();
                        } else if ("alias".equals(startTagName)) {
                            // nextText reads the alias body and leaves the parser on the alias end
                            // tag, which next() steps past, so alias closings never reach the
                            // END_TAG branch.
                            alias.add(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTagName = parser.getName();
                        // Only a closing device-model with a known name is stored. Any closing tag
                        // then clears the current model and alias set.
                        if ("device-model".equals(endTagName) && currentDeviceModel != null) {
                            all.put(currentDeviceModel, alias);
                        }
                        currentDeviceModel = null;
                        alias = null;
                        break;
                }
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }

        String model = DeviceType.getDeviceType().getModel();
        if (!all.isEmpty()) {
            // HashMap iteration order is unspecified, so if one name appears under two entries,
            // which entry wins is not defined.
            for (Map.Entry<String, Set<String>> entry : all.entrySet()) {
                String deviceModel = entry.getKey();
                // For each entry the canonical name is tried before its aliases. A runtime model
                // listed only as an alias of entry X yields X itself, which then goes through the
                // ID500 check.
                if (model.equalsIgnoreCase(deviceModel)) {
                    return verifyDeviceModelIfMtk(context, deviceModel);
                }

                Set<String> alias = entry.getValue();
                if (alias == null || alias.isEmpty()) {
                    continue;
                }

                for (String a : alias) {
                    if (model.equalsIgnoreCase(a)) {
                        return verifyDeviceModelIfMtk(context, deviceModel);
                    }
                }
            }
        }

        // When nothing matched, or the map is empty after a parse failure, the raw runtime model
        // goes to product-strategy evaluation.
        return evaluateDeviceModel(context, model);
    }

    /**
     * Returns true once the closing device-model tag is reached, or early when the version matches
     * the stored one and configuration has already happened. Returns false if the root-tag check
     * fails or the document ends without a closing device-model. Settings reach DeviceConfig as
     * each tag is read, so a false result or an exception partway through leaves the earlier
     * values applied.
     */
    private static boolean loadDeviceConfig(Context context, XmlPullParser parser, boolean useFactorySetting, boolean onlyForDebug) throws XmlPullParserException, IOException {

        // Holds one CameraParams per screen tag, and the whole list is handed to DeviceConfig
        // again at each closing screen.
        List<DeviceConfig.CameraParams> params = new ArrayList<>();

        int type = parser.getEventType();
        boolean supportedDeviceModel = false;

        DeviceConfig.CameraParams cameraParams = null;
        // A facing applies to every following screen until the next camera tag. Screens before any
        // camera tag get the back camera.
        int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String startTagName = parser.getName();
                    // The first attribute's value is the key for every tag kind. It is the model
                    // name on device-model, the facing on camera, the orientation on screen, and
                    // the setting name on bool, int and string.
                    parser.getAttributeName(0);
                    String alias0 = parser.getAttributeValue(0);
                    if ("device-model".equals(startTagName)) {
                        supportedDeviceModel = true;
                        // an external config file is only accepted with the expected appkey attribute
                        if (onlyForDebug) {
                            // The root tag must have exactly three attributes, and the third must
                            // carry the expected name and value. Anything else rejects the file
                            // before any setting inside device-model is applied.
                            if (parser.getAttributeCount() != 3) {
                                return false;
                            }
                            String key2 = parser.getAttributeName(2);
                            String alias2 = parser.getAttributeValue(2);
                            if (!"appkey".equalsIgnoreCase(key2) || !"emgkfU6pVCMmHN07".equalsIgnoreCase(alias2)) {
                                return false;
                            }
                        }

                        // The version comparison runs only when the second attribute is named
                        // version and useFactorySetting is false.
                        String key3 = parser.getAttributeName(1);
                        if (!useFactorySetting && "version".equalsIgnoreCase(key3)) {
                            String version = parser.getAttributeValue(1);
                            String latestVersion = DeviceConfig.getDefault().getConfigVersion(context);
                            // A matching version (ignoring case) plus an earlier completed
                            // configuration skips all settings and reports success. Otherwise the
                            // file's version is stored first and parsing goes on. For example,
                            // stored v1 and file v2 stores v2, then applies every setting.
                            if ((version != null && version.equalsIgnoreCase(latestVersion)) && DeviceConfig.getDefault().hasConfigured(context)) {
                                return true;
                            } else {
                                DeviceConfig.getDefault().setConfigVersion(context, version);
                            }
                        }
                    }

                    if ("camera".equals(startTagName)) {
                        // Parsed as an integer Camera facing constant and used for the screens
                        // that follow.
                        cameraFacing = Integer.parseInt(alias0);
                    }
                    if ("screen".equals(startTagName)) {
                        // Each screen starts a new CameraParams with the current facing, and the
                        // camera-specific settings below write into the latest one. For example,
                        // camera 1 then screen 0 gives facing 1 and orientation 0.
                        cameraParams = new DeviceConfig.CameraParams();
                        cameraParams.cameraFacing = cameraFacing;
                        cameraParams.screenOrientation = Integer.parseInt(alias0);
                    }

                    if ("bool".equals(startTagName)) {
                        // nextText consumes the value and the closing tag, so bool, int and string
                        // end tags never reach the END_TAG case. Any value other than true,
                        // ignoring case, counts as false.
                        String value = parser.nextText();
                        if ("enableRelay".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableRelay(context, "true".equalsIgnoreCase(value));
                        } else if ("enableSerialPort".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableSerialPort(context, "true".equalsIgnoreCase(value));
                        } else if ("enableWiegand".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableWiegand(context, "true".equalsIgnoreCase(value));
                        } else if ("enableAutoUpdateApp".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableAutoUpdateApplication(context, "true".equalsIgnoreCase(value));
                        } else if ("enableAutoBootApp".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableAutoBootApplication(context, "true".equalsIgnoreCase(value));
                        } else if ("keepScreenOnWhilePluggedIn".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableKeepScreenOnWhilePluggedIn(context, "true".equalsIgnoreCase(value));
                        } else if ("enablePartialWakeLock".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enablePartialWakeLock(context, "true".equalsIgnoreCase(value));
                        } else if ("enableCA".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableCA(context, "true".equalsIgnoreCase(value));
                        } else if ("enableFingerprintSensor".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableFingerprintSensor(context, "true".equalsIgnoreCase(value));
                        } else if ("enableCameraAutoFocus".equals(alias0)) {
                            if (cameraParams != null) {
                                cameraParams.cameraAutoFocusEnabled = "true".equalsIgnoreCase(value);
                            }
                        } else if ("enableCameraFlipMirror".equals(alias0)) {
                            if (cameraParams != null) {
                                cameraParams.cameraFlipMirrorEnabled = "true".equalsIgnoreCase(value);
                            }
                        } else if ("enableTextureViewFlipMirror".equals(alias0)) {
                            if (cameraParams != null) {
                                cameraParams.textureViewFlipMirrorEnabled = "true".equalsIgnoreCase(value);
                            }
                        } else if ("rotateTextureViewStrictly".equals(alias0)) {
                            if (cameraParams != null) {
                                cameraParams.rotateTextureViewStrictly = "true".equalsIgnoreCase(value);
                            }
                        } else if ("enableEvents".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableEvents(context, "true".equalsIgnoreCase(value));
                        } else if ("enableFaceIdentification".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableFaceIdentification(context, "true".equalsIgnoreCase(value));
                        } else if ("enableLight".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableLight(context, "true".equalsIgnoreCase(value));
                        } else if ("enableDistanceDetect".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableDistanceDetect(context, "true".equalsIgnoreCase(value));
                        } else if ("enableFingerprintIdentification".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableFingerprintIdentification(context, "true".equalsIgnoreCase(value));
                        } else if ("enableIdReaderOffCardEvent".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setIdReaderOffCardEventSupported(context, "true".equalsIgnoreCase(value));
                        } else if ("enableWhitelist".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableWhitelist(context, "true".equalsIgnoreCase(value));
                        } else if ("enableEditingBlacklist".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableEditingBlacklist(context, "true".equalsIgnoreCase(value));
                        } else if ("enableEditingWhitelist".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableEditingWhitelist(context, "true".equalsIgnoreCase(value));
                        } else if ("enableAdjustLightBrightness".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableAdjustingLightBrightness(context, "true".equalsIgnoreCase(value));
                        } else if ("enableRtc".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableRtc(context, "true".equalsIgnoreCase(value));
                        } else if ("enableCardVerification".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableCardVerification(context, "true".equalsIgnoreCase(value));
                        } else if ("defaultPowerSave".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setDefaultPowerSave(context, "true".equalsIgnoreCase(value));
                        } else if ("enabledScheduledPowerOnOff".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableScheduledPowerOnOff(context, "true".equalsIgnoreCase(value));
                        } else if ("enableAdvertisement".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableAdvertisement(context, "true".equalsIgnoreCase(value));
                        } else if ("enablePrinter".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enablePrinter(context, "true".equalsIgnoreCase(value));
                        } else if ("enableDoorSensor".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().enableDoorSensor(context, "true".equalsIgnoreCase(value));
                        }
                    }

                    if ("int".equals(startTagName)) {
                        // Every int value goes through Integer.parseInt, so it must be a plain
                        // decimal number such as 9600.
                        String value = parser.nextText();
                        if ("accessType".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setDefaultAccessType(context, Integer.parseInt(value));
                        } else if ("cameraType".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setDefaultCameraType(context, Integer.parseInt(value));
                        } else if ("peripheralType".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setDefaultPeripheralType(context, Integer.parseInt(value));
                        } else if ("idReaderPort".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setDefaultIdReaderPort(context, Integer.parseInt(value));
                        } else if ("cameraRotation".equals(alias0)) {
                            // Rotation and orientation keys target the current CameraParams and
                            // are ignored outside a screen.
                            if (cameraParams != null) {
                                cameraParams.cameraRotation = Integer.parseInt(value);
                            }
                        } else if ("cameraDisplayOrientation".equals(alias0)) {
                            if (cameraParams != null) {
                                cameraParams.cameraDisplayOrientation = Integer.parseInt(value);
                            }
                        } else if ("textureViewRotation".equals(alias0)) {
                            if (cameraParams != null) {
                                cameraParams.textureViewRotation = Integer.parseInt(value);
                            }
                        } else if ("liveFaceRecognitionVersion".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setDefaultLiveFaceRecognitionVersion(context, Integer.parseInt(value));
                        } else if ("idReaderType".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setDefaultIdReaderType(context, Integer.parseInt(value));
                        } else if ("fingerprintSensorType".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setDefaultFingerprintSensorType(context, Integer.parseInt(value));
                        } else if ("fingerprintVendorId".equalsIgnoreCase(alias0)) {
                            // The fingerprintVendorId and fingerprintSensorVendorId keys reach the
                            // same setter, as do the two product id keys, so either spelling in a
                            // file has the same effect.
                            DeviceConfig.getDefault().setFingerprintSensorVendorId(context, Integer.parseInt(value));
                        } else if ("fingerprintProductId".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setFingerprintSensorProductId(context, Integer.parseInt(value));
                        } else if ("idReaderBaudrate".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setDefaultIdReaderBaudrate(context, Integer.parseInt(value));
                        } else if ("cameraPilotPosition".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setCameraPilotPosition(context, Integer.parseInt(value));
                        } else if ("cameraDefaultFacing".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setDefaultCameraFacing(context, Integer.parseInt(value));
                        } else if ("fingerprintSensorPort".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setFingerprintSensorPort(context, Integer.parseInt(value));
                        } else if ("fingerprintSensorBaudrate".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setFingerprintSensorBaudrate(context, Integer.parseInt(value));
                        } else if ("fingerprintSensorGpio".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setFingerprintSensorGpio(context, Integer.parseInt(value));
                        } else if ("fingerprintSensorWaitTime".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setFingerprintSensorWaitTime(context, Integer.parseInt(value));
                        } else if ("fingerprintSensorVendorId".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setFingerprintSensorVendorId(context, Integer.parseInt(value));
                        } else if ("fingerprintSensorProductId".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setFingerprintSensorProductId(context, Integer.parseInt(value));
                        } else if ("livefaceRecognitionVersion".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setDefaultLiveFaceRecognitionVersion(context, Integer.parseInt(value));
                        } else if ("cameraIndex".equalsIgnoreCase(alias0)) {
                            int cameraIndex = Integer.parseInt(value);
                            // Reads the stored model. During initDeviceConfig's external-file pass
                            // this can still be empty on a first run, because detection happens
                            // after that pass.
                            String m = DeviceConfig.getDefault().getDeviceModel(context);
                            // id860 picks its camera index from the number of cameras present
                            if (m != null && m.contains("id860")) {
                                int cameraCount = Camera.getNumberOfCameras();
                                // For a stored model containing id860, the file's value is
                                // replaced. Three cameras give index 1 and any other count gives
                                // 0, e.g. getNumberOfCameras() returning 2 stores 0.
                                if (cameraCount == 3) {
                                    cameraIndex = 1;
                                } else {
                                    cameraIndex = 0;
                                }
                            }
                            DeviceConfig.getDefault().setCameraIndex(context, cameraIndex);
                        } else if ("printerType".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setPrinterType(context, Integer.parseInt(value));
                        }
                    }

                    if ("string".equals(startTagName)) {
                        // String values are stored exactly as nextText returns the element text,
                        // without trimming.
                        String value = parser.nextText();
                        if ("liveFaceLicenseFolder".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setDefaultLiveFaceLicenseFolder(context, value);
                        } else if ("gpioSetLow".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setGpioSetLow(context, value);
                        } else if ("gpioSetHigh".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setGpioSetHigh(context, value);
                        } else if ("serialPort".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setSerialPort(context, value);
                        } else if ("idReaderPower".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setDefaultIdReaderPower(context, value);
                        } else if ("fingerprintSensorPower".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setFingerprintSensorPower(context, value);
                        } else if ("idReaderSerialPortDevice".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setDefaultIdReaderSerialPortDevice(context, value);
                        } else if ("idReaderOptionalTypes".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setIdReaderOptionalTypes(context, value);
                        } else if ("fingerprintSensorOptionalTypes".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setFingerprintSensorOptionalTypes(context, value);
                        } else if ("peripheralOptionalTypes".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setPeripheralOptionalTypes(context, value);
                        } else if ("cameraPreviewSize".equalsIgnoreCase(alias0)) {
                            if (cameraParams != null) {
                                // The preview size string is kept as written and is not parsed
                                // here.
                                cameraParams.cameraPreviewSize = value;
                            }
                        } else if ("powerController".equalsIgnoreCase(alias0)) {
                            DeviceConfig.getDefault().setPowerController(context, value);
                        }
                    }

                    break;
                case XmlPullParser.END_TAG:
                    String endTagName = parser.getName();
                    // The first closing device-model ends parsing with success, so any later tags
                    // in the document are ignored.
                    if ("device-model".equals(endTagName) && supportedDeviceModel) {
                        return true;
                    }

                    if ("screen".equals(endTagName)) {
                        // This CameraParams was already filled by its child tags. The list so far
                        // is stored on every closing screen, so the last call holds all screens.
                        params.add(cameraParams);

                        DeviceConfig.getDefault().setCameraParams(context, params);
                    }
                    break;
            }
            type = parser.next();
        }
        // Reached only when no closing device-model appeared, e.g. an empty document or a root
        // with another name. initDeviceConfig then falls back to the bundled resource.
        return false;
    }
}
