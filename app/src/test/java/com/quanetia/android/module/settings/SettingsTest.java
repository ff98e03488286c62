/*
 * Tests the settings screens under Robolectric on top of RoutedAppTest, which supplies the
 * context, click and bindCoreService used here. Most tests open a screen through RouterManager
 * with open, change a value through a row view or an editor, and check that SettingManager or
 * NetworkSettings holds it. Where it matters, they also check that a newly built copy of the
 * screen reads the value back. Other tests cover refused input, a CTID connection test against a
 * local socket server, a licence the face algorithm rejects, wiping all data, power-on alarms,
 * volume keys and the about page. Where results arrive off the main thread, tests poll the main
 * looper until the expected toast or state appears.
 */
package com.quanetia.android.module.settings;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetia.android.common.builtin.BuiltInEditorActivity;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.router.RouterManager;
import com.quanetia.android.common.view.SwitchRowView;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.module.settings.activity.aboutus.SettingsFunctionIntroductionActivity;
import com.quanetia.android.module.settings.activity.device.SettingsDeviceManagement;
import com.quanetia.android.module.settings.activity.license.LicenseAuthorizeActivity;
import com.quanetia.android.module.settings.activity.parameter.SettingsBiometricParametersActivity;
import com.quanetia.android.module.settings.activity.parameter.SettingsDisplayParametersActivity;
import com.quanetia.android.module.settings.activity.parameter.SettingsParameterActivity;
import com.quanetia.android.module.settings.activity.parameter.SettingsVerificationModeActivity;
import com.quanetia.android.module.settings.activity.parameter.SettingsVerifyParametersActivity;
import com.quanetia.android.module.settings.activity.server.SettingsCtidServerActivity;

import org.junit.Before;
import org.junit.Test;
import com.quanetia.android.app.bioid.RoutedAppTest;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.quanetia.android.common.config.Alarm;
import com.quanetia.android.common.data.dao.OperatorDao;
import com.quanetia.android.communication.NetworkSettings;
import com.quanetia.android.module.settings.activity.device.SettingsScheduledPowerOnOffActivity;
import com.quanetia.android.module.settings.activity.parameter.SettingsSoundActivity;
import com.quanetia.android.module.settings.activity.server.SettingsConfigureServerActivity;
import com.quanetia.android.module.settings.activity.server.SettingsRemoteServerActivity;
import com.quanetia.android.db.entity.Operator;
import com.quanetia.android.module.settings.activity.app.SettingsAppManagement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Settings screens: values changed on screen are stored by SettingManager and read back; servers,
 * licence and about-us.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends RoutedAppTest {

    @Before
    public void loginAsAdmin() {
        // Sets the logged-in operator type to 2 before each test, the same role number the app
        // management test gives its administrator.
        SettingManager.getDefault().setLoginOperatorType(context, 2);
    }

    /**
     * goPage starts the screen from the application, so the started intent is read from the
     * application's shadow. Its class must match the expected type, and the activity is then built
     * from that intent so it receives any routed extras.
     */
    private static <T extends Activity> T open(Class<T> type, String path) {
        RouterManager.getInstance().goPage(path);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Clicks the row view's inner root view rather than the row itself.
     */
    private static void toggle(Activity activity, int id) {
        click(activity.findViewById(id).findViewById(R.id.root));
    }

    /** Text of the last message the app showed (its toasts carry an icon and a label). */
    private static String toast() {
        // Returns null when no toast has been shown; otherwise it casts the toast's custom view to
        // ToastLayout and returns its label as text.
        return ShadowToast.getLatestToast() == null ? null
                : String.valueOf(((com.quanetia.android.gui.toast.ToastLayout) ShadowToast.getLatestToast().getView()).getLabel());
    }

    @Test
    public void verificationModeSwitchIsStoredAndReadBack() {
        // Records the current value and expects the opposite after one toggle, so the test works
        // whatever the default is.
        boolean before = SettingManager.getDefault().isFaceIdentificationEnabled(context);
        SettingsVerificationModeActivity activity =
                open(SettingsVerificationModeActivity.class, "/settings/activity_verification_mode");
        toggle(activity, R.id.face_identification_enabled);
        assertEquals(!before, SettingManager.getDefault().isFaceIdentificationEnabled(context));

        SettingsVerificationModeActivity again =
                Robolectric.buildActivity(SettingsVerificationModeActivity.class).setup().get();
        assertEquals(!before, ((SwitchRowView) again.findViewById(R.id.face_identification_enabled)).getChecked());
    }

    @Test
    public void idCardModeIsRefusedWithoutAnIdReaderModule() {
        // The samid property is cleared and mode 3 is stored before the screen is built.
        System.clearProperty("samid");
        SettingManager.getDefault().setProperty(context, "pref_key_idcard_verification_mode", 3);
        SettingsVerificationModeActivity activity =
                Robolectric.buildActivity(SettingsVerificationModeActivity.class).setup().get();
        // The mode actually stored once the screen is up; 3 is only the fallback when nothing is
        // stored.
        int stored = SettingManager.getDefault().getProperty(context, "pref_key_idcard_verification_mode", 3);
        // A mode other than the stored one, so that the tap asks for a change.
        toggle(activity, stored == 5 ? R.id.id_verify_face : R.id.id_verify_face_ctid);

        // The stored mode is unchanged, and the refusal appears as the not-supported toast.
        assertEquals(stored, SettingManager.getDefault().getProperty(context, "pref_key_idcard_verification_mode", 3));
        assertEquals(context.getString(R.string.zkbioid_device_not_support_fuction), toast());
    }

    @Test
    public void lockDelayChangedOnDeviceScreenIsStored() {
        // The core service is bound before the device screen is built.
        bindCoreService();
        SettingsDeviceManagement activity = open(SettingsDeviceManagement.class, "/settings/activity_device_management");
        ((ArrowRowView) activity.findViewById(R.id.lock_delay)).setValue("8.5");
        // The text "8.5" is stored as the float 8.5 under the lock-delay key; 5.0 is only the
        // fallback.
        assertEquals(8.5f, SettingManager.getDefault().getProperty(context, "pref_key_lock_delay", 5.0f), 0.001f);

        SettingsDeviceManagement again = Robolectric.buildActivity(SettingsDeviceManagement.class).setup().get();
        // A new screen shows the stored value as the same text.
        assertEquals("8.5", ((ArrowRowView) again.findViewById(R.id.lock_delay)).getValue());
    }

    @Test
    public void emptyOrNonNumericTimeoutIsRefusedByTheEditorAndANumberIsStored() {
        SettingsVerificationModeActivity mode =
                open(SettingsVerificationModeActivity.class, "/settings/activity_verification_mode");
        // The main looper is idled before the toolbar menu is used.
        ShadowLooper.idleMainLooper();
        // The settings action starts the verify-parameters screen with a plain start, which is
        // read from the mode screen's shadow.
        assertTrue(mode.getToolbar().getMenu().performIdentifierAction(R.id.action_settings, 0));
        SettingsVerifyParametersActivity activity = Robolectric.buildActivity(SettingsVerifyParametersActivity.class,
                shadowOf(mode).getNextStartedActivity()).setup().get();
        click(activity.findViewById(R.id.idcard_verification_timeout).findViewById(R.id.root));
        // The timeout row starts BuiltInEditorActivity for a result; the manifest resolution of
        // that request is checked.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BuiltInEditorActivity.class.getName(),
                context.getPackageManager().resolveActivity(request.intent, 0).activityInfo.name);
        BuiltInEditorActivity editor =
                Robolectric.buildActivity(BuiltInEditorActivity.class, new Intent(request.intent)).setup().get();
        EditText input = editor.findViewById(R.id.editor);
        // Both empty text and "abc" are refused: done returns false, the seconds error shows, the
        // editor stays open and the stored timeout remains at 20.
        for (String text : new String[] {"", "abc"}) {
            input.setText(text);
            ShadowLooper.idleMainLooper();
            assertFalse(text, editor.getToolbar().getMenu().performIdentifierAction(R.id.action_done, 0));
            assertEquals(context.getString(R.string.settings_error_seconds),
                    String.valueOf(((TextInputLayout) editor.findViewById(R.id.input_layout)).getError()));
        }
        assertFalse(editor.isFinishing());
        assertEquals(20.0f, SettingManager.getDefault().getProperty(context, "pref_key_idcard_verification_timeout", 20.0f), 0f);

        input.setText("12.5");
        // "12.5" is accepted. The editor's code and data are handed back by hand, and the value is
        // checked only after the parameter screen has received them.
        assertTrue(editor.getToolbar().getMenu().performIdentifierAction(R.id.action_done, 0));
        shadowOf(activity).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(12.5f, SettingManager.getDefault().getProperty(context, "pref_key_idcard_verification_timeout", 20.0f), 0.001f);
    }

    @Test
    public void parameterRowsOpenTheirScreensAndADisplayValueIsStored() {
        SettingsParameterActivity activity =
                open(SettingsParameterActivity.class, "/settings/activity_parameter_settings");
        // Parallel arrays: a click on rows[i] must start screens[i]. The loop keeps the last
        // intent, the display screen's, for use below.
        int[] rows = {R.id.biometric, R.id.sound, R.id.display};
        Class<?>[] screens = {SettingsBiometricParametersActivity.class, SettingsSoundActivity.class,
                SettingsDisplayParametersActivity.class};
        Intent intent = null;
        for (int i = 0; i < rows.length; i++) {
            click(activity.findViewById(rows[i]));
            intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        SettingsDisplayParametersActivity display =
                Robolectric.buildActivity(SettingsDisplayParametersActivity.class, intent).setup().get();
        ((ArrowRowView) display.findViewById(R.id.display_result_timeout)).setValue("2.5");
        assertEquals(2.5f, SettingManager.getDefault().getProperty(context, "pref_key_display_authenticate_result_timeout", 1.0f), 0.001f);
    }

    @Test
    public void ctidConnectionTestReachesTheServerSetOnScreen() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local.
        // The thread serves a single connection.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final AtomicReference<String> request = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder head = new StringBuilder();
                int length = 0;
                String line;
                // Header lines are read up to the blank line that ends them, and Content-Length is
                // taken from them. For example, "Content-Length: 42" gives " 42" after the
                // 15-character prefix, and 42 after trim.
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    head.append(line).append('\n');
                    if (line.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                char[] body = new char[length];
                int read = 0;
                // read may return fewer characters than asked for, so the loop continues until the
                // whole body has arrived.
                while (read < length) {
                    read += in.read(body, read, length - read);
                }
                request.set(head + new String(body));
                // A fixed JSON reply. Content-Length and "Connection: close" let the client know
                // where the response ends.
                byte[] reply = "{\"code\":\"00000000\",\"payload\":{\"results\":{\"token\":\"t-1\"}}}".getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + reply.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(reply);
                out.flush();
            } catch (Exception ignored) {
            }
        });
        thread.start();

        SettingsCtidServerActivity activity =
                Robolectric.buildActivity(SettingsCtidServerActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_host)).setText("127.0.0.1");
        ((EditText) activity.findViewById(R.id.et_port)).setText(String.valueOf(server.getLocalPort()));
        ((EditText) activity.findViewById(R.id.et_app_key)).setText("key-1");
        ((EditText) activity.findViewById(R.id.et_app_secret)).setText("secret-1");
        click(activity.findViewById(R.id.btn_test));

        // Waits up to 10 s for the server thread, then closes the listening socket.
        thread.join(10000);
        server.close();
        // Polls at most 50 times with 100 ms sleeps, about 5 s in all, idling the main looper each
        // time so a toast posted from another thread can appear.
        for (int i = 0; i < 50 && !context.getString(R.string.settings_server_connect_success)
                .equals(toast()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // The request line must be POST /auth/login, and the key typed on screen must appear
        // somewhere in the request.
        assertTrue(request.get(), request.get().startsWith("POST /auth/login"));
        assertTrue(request.get().contains("key-1"));
        assertEquals(context.getString(R.string.settings_server_connect_success), toast());
    }

    @Test
    public void licenceFileGoesToTheFaceAlgorithmWhichRefusesIt() throws Exception {
        bindCoreService();
        LicenseAuthorizeActivity activity =
                open(LicenseAuthorizeActivity.class, "/settings/activity_license_management");
        ShadowLooper.idleMainLooper();
        TextView status = activity.findViewById(R.id.tv_authorize_status);
        assertEquals(context.getString(R.string.import_license_hint), status.getText().toString());

        click(activity.findViewById(R.id.btn_authorize));
        // The authorize button starts a content request for a result, with the app's GET_CONTENT
        // action.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.quanetia.android.common.action.GET_CONTENT", pick.getAction());
        File licence = new File(context.getFilesDir(), "face.lic");
        try (FileOutputStream out = new FileOutputStream(licence)) {
            out.write("LICENCE-0001".getBytes(StandardCharsets.UTF_8));
        }
        // The licence file's Uri is returned as the result data, as a chooser would return it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(licence)));
        String failed = context.getString(R.string.license_face_initialize_algorithm_failed);
        // Polls up to 100 times at 100 ms, about 10 s, for the failure text from the face
        // algorithm.
        for (int i = 0; i < 100 && !failed.equals(status.getText().toString()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(failed, status.getText().toString());
    }

    @Test
    public void appManagementShowsTheVersionAndDeletesAllData() throws Exception {
        Operator admin = new Operator();
        admin.setRole(2);
        admin.setUserName(Operator.getUserNameByRole(2));
        admin.setPassword("1234");
        OperatorDao operators = new OperatorDao(context);
        // An administrator is stored first, so the wipe has one to remove; isAdminSignUp is false
        // at the end.
        assertTrue(operators.insertOperator(admin));
        bindCoreService();
        SettingsAppManagement activity = open(SettingsAppManagement.class, "/settings/activity_app_management");
        assertEquals("1.0", ((ArrowRowView) activity.findViewById(R.id.appVersion)).getValue());

        click(activity.findViewById(R.id.deleteAll));
        // Confirms through the positive button of the latest dialog; the id comes from the gui
        // module's resources.
        click(ShadowDialog.getLatestDialog().findViewById(com.quanetia.android.gui.R.id.btn_positive));
        // The wipe finishes the screen asynchronously, so the test polls for up to about 10 s.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries "wipedata" set to true along with RESULT_OK.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("wipedata", false));
        assertFalse(operators.isAdminSignUp());
    }

    @Test
    public void serverSetOnTheConfigureScreenIsStored() {
        SettingsRemoteServerActivity servers =
                open(SettingsRemoteServerActivity.class, "/settings/activity_remote_server");
        // The QR-code CTID server shares the configure screen with the BEST server (which would
        // start the sync client); it is stored under its own type.
        click(servers.findViewById(R.id.btn_qrcode_ctid_server));
        Intent intent = shadowOf(servers).getNextStartedActivity();
        // The QR-code CTID row opens the configure screen with server type 5.
        assertEquals(5, intent.getIntExtra(SettingsConfigureServerActivity.EXTRA_SERVER_TYPE, -1));
        SettingsConfigureServerActivity activity =
                Robolectric.buildActivity(SettingsConfigureServerActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_host)).setText("127.0.0.1");
        ((EditText) activity.findViewById(R.id.et_port)).setText("8088");
        click(activity.findViewById(R.id.btn_confirm));

        assertTrue(activity.isFinishing());
        // The host and port are read back through NetworkSettings under the same type 5.
        NetworkSettings.ServerInfo server = NetworkSettings.getDefault().getServerInfo(context, 5);
        assertEquals("127.0.0.1", server.getHost());
        assertEquals(8088, server.getPort());
    }

    @Test
    public void invalidPortIsNotStored() {
        // Type 0 is opened directly, and the port 99999 is above 65535, the highest TCP port
        // number.
        Intent intent = new Intent(context, SettingsConfigureServerActivity.class)
                .putExtra(SettingsConfigureServerActivity.EXTRA_SERVER_TYPE, 0);
        SettingsConfigureServerActivity activity =
                Robolectric.buildActivity(SettingsConfigureServerActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_host)).setText("127.0.0.1");
        ((EditText) activity.findViewById(R.id.et_port)).setText("99999");
        click(activity.findViewById(R.id.btn_confirm));

        // The screen stays open and shows the invalid-port toast.
        assertFalse(activity.isFinishing());
        assertEquals(context.getString(R.string.settings_server_invalid_port), toast());
    }

    @Test
    public void scheduledPowerOnIsStoredFromTheDeviceScreen() {
        bindCoreService();
        SettingsDeviceManagement devices = open(SettingsDeviceManagement.class, "/settings/activity_device_management");
        click(devices.findViewById(R.id.scheduled_power_on_off));
        Intent intent = shadowOf(devices).getNextStartedActivity();
        SettingsScheduledPowerOnOffActivity activity =
                Robolectric.buildActivity(SettingsScheduledPowerOnOffActivity.class, intent).setup().get();
        // One toggle of the power-on switch.
        toggle(activity, R.id.power_on);

        List<Alarm> alarms = Alarm.getAlarms(context, "scheduled_power_on_off", null);
        // Two alarms are stored under this name, and after the toggle only the first one is
        // enabled.
        assertEquals(2, alarms.size());
        assertTrue(alarms.get(0).enabled);
        assertFalse(alarms.get(1).enabled);
        SettingsScheduledPowerOnOffActivity again =
                Robolectric.buildActivity(SettingsScheduledPowerOnOffActivity.class).setup().get();
        assertTrue(((SwitchRowView) again.findViewById(R.id.power_on)).getChecked());
    }

    @Test
    public void voicePromptsSwitchedOffOnTheSoundScreenStayOff() {
        bindCoreService();
        SettingsDeviceManagement devices = open(SettingsDeviceManagement.class, "/settings/activity_device_management");
        click(devices.findViewById(R.id.sound));
        Intent intent = shadowOf(devices).getNextStartedActivity();
        SettingsSoundActivity activity = Robolectric.buildActivity(SettingsSoundActivity.class, intent).setup().get();
        // Voice prompts start enabled; after the toggle the stored flag is false even though its
        // fallback is true.
        assertTrue(((SwitchRowView) activity.findViewById(R.id.voice)).getChecked());
        toggle(activity, R.id.voice);

        assertFalse(SettingManager.getDefault().getProperty(context, "pref_key_voice_enabled", true));
        SettingsSoundActivity again = Robolectric.buildActivity(SettingsSoundActivity.class).setup().get();
        assertFalse(((SwitchRowView) again.findViewById(R.id.voice)).getChecked());
    }

    @Test
    public void oneVolumeKeyPressRaisesTheVolumeOneStep() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 3, so one key press, a down event followed by an up event, must
        // raise it to exactly 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        SettingsSoundActivity activity = Robolectric.buildActivity(SettingsSoundActivity.class).setup().get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aboutUsShowsTheAppVersion() {
        SettingsFunctionIntroductionActivity activity =
                open(SettingsFunctionIntroductionActivity.class, "/settings/activity_about_us");
        // The version text is the format string filled with the app version.
        assertEquals(context.getString(R.string.settings_app_version_format, "1.0"),
                ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
    }
}
