/*
 * Enrols a fingerprint under Robolectric against a simulated USB sensor, with ShadowFingerOnSensor
 * installed. Setup stores the USB sensor type and its vendor and product ids, initializes the
 * biometric loader, attaches a matching USB test device, opens the sensor and readies the
 * algorithm in the core service. Teardown closes and releases the sensor before the shared
 * teardown destroys the core service. The test stores a person and opens the detail screen in edit
 * mode, then follows the fingerprint row to the enrol screen. Once OK appears, it hands that
 * screen's result back, saves and counts the stored fingerprints.
 */
package com.quanetia.android.module.personnel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.service.BiometricDeviceLoader;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.UsbTestDevices;
import com.quanetia.android.device.fpsensor.ShadowFingerOnSensor;
import com.quanetia.android.device.fpsensor.UsbFingerprintSensor;
import com.quanetia.android.module.personnel.activity.PersonnelDetailActivity;
import com.quanetia.android.module.personnel.activity.PersonnelEnrollFingerprintActivity;
import com.quanetia.android.module.personnel.provider.source.PersonnelSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static com.quanetia.android.module.personnel.PeopleTestSupport.click;
import static com.quanetia.android.module.personnel.PeopleTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A fingerprint enrolled for a person from the detail screen, with a finger on the USB sensor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFingerOnSensor.class)
public class FingerprintEnrolTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        PeopleTestSupport.setUp(context);
        // The configuration is written before the loader initializes and before the device is
        // attached. It uses the same vendor and product ids the attached test device is given.
        DeviceConfig.getDefault().setDefaultFingerprintSensorType(context, BiometricDeviceType.FP_SENSOR_USB.getId());
        DeviceConfig.getDefault().setFingerprintSensorVendorId(context, UsbFingerprintSensor.FP_SENSOR_VID);
        DeviceConfig.getDefault().setFingerprintSensorProductId(context, UsbFingerprintSensor.FP_SENSOR_PID);
        BiometricDeviceLoader.getLoader().initialize();
        UsbTestDevices.attach(context, UsbFingerprintSensor.FP_SENSOR_VID, UsbFingerprintSensor.FP_SENSOR_PID, 0xFF, true);
        // the sensor is open and the core service has readied the fingerprint algorithm
        assertTrue(BiometricDeviceLoader.getLoader().openFingerprintSensorSync(context));
        PeopleTestSupport.coreService().initFingerprintAlgorithm();
    }

    @After
    public void tearDown() throws Exception {
        // Close comes before release, and both run before the shared teardown removes the core
        // service.
        BiometricDeviceLoader.getLoader().closeFingerprintSensor(context);
        BiometricDeviceLoader.getLoader().release();
        PeopleTestSupport.tearDown(context);
    }

    @Test
    public void threePressesEnrolAFingerThatTheSaveStores() throws Exception {
        UserProfile profile = new UserProfile();
        profile.setPin("6");
        profile.setName("Frank");
        // The person must already be stored, because the detail screen is given only the pin 6 as
        // EXTRA_PERSON, plus the edit mode.
        new PersonnelSource(context).insertOrUpdatePersonnel(new Personnel("6", profile));

        Intent open = new Intent(context, PersonnelDetailActivity.class)
                .putExtra(PersonnelDetailActivity.EXTRA_PERSON, "6")
                .putExtra(PersonnelDetailActivity.EXTRA_EDIT, PersonnelDetailActivity.MODE_EDIT);
        Activity detail = Robolectric.buildActivity(PersonnelDetailActivity.class, open).setup().get();
        idle();
        click(detail.findViewById(R.id.lly_fingerprint));
        // The fingerprint row starts the enrol screen for a result; its intent builds that screen
        // and later routes the answer back.
        ShadowActivity.IntentForResult enrol = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PersonnelEnrollFingerprintActivity.class.getName(), enrol.intent.getComponent().getClassName());

        Activity sensorScreen = Robolectric.buildActivity(PersonnelEnrollFingerprintActivity.class, enrol.intent)
                .setup().get();
        idle();
        // Picking the right index finger starts capture, with samples supplied through
        // ShadowFingerOnSensor.
        click(sensorScreen.findViewById(R.id.iv_right_index_finger));

        // The finger stays on the sensor: samples arrive until three agree and OK shows.
        View ok = sensorScreen.findViewById(R.id.btn_ok);
        // Samples arrive on their own timing, so the loop sleeps 100 ms and drains the looper up
        // to 100 times, about 10 seconds, until OK shows. The assert below fails if it never does.
        for (int i = 0; i < 100 && ok.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(View.VISIBLE, ok.getVisibility());
        click(ok);
        // After OK, pressing back must leave RESULT_OK and a result intent on the enrol screen.
        sensorScreen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(sensorScreen).getResultCode());

        // The detail screen receives the enrol screen's own result intent, as the system would
        // deliver it on return.
        shadowOf(detail).receiveResult(enrol.intent, Activity.RESULT_OK, shadowOf(sensorScreen).getResultIntent());
        idle();
        click(detail.findViewById(R.id.btn_save));
        // The fingerprint is only counted after the detail screen's save; exactly one is expected
        // for pin 6.
        assertEquals(1, new PersonnelSource(context).getFingerprintCount("6"));
    }
}
