/*
 * Checks the workbench screen and the managers behind it under Robolectric, with ShadowYuvImage
 * installed so camera frames can be JPEG-encoded. Setup binds a real CoreService and starts
 * WorkbenchActivity; tests then post EventBus device events, send broadcasts, click views or call
 * AuthenticateManager and MotionDetectManager directly, and read the outcome from view visibility
 * and text, the proceeding verify type or DAO queries. These managers and settings come from
 * getInstance or getDefault, so values one test leaves behind reach the next unless tear-down
 * resets them.
 */
package com.quanetia.android.module.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.databinding.Observable;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.android.common.service.CoreService;
import com.quanetia.android.communication.NetworkSettings;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.dao.CitizenIdentityCardDao;
import com.quanetia.android.common.data.dao.IDPhotoDao;
import com.quanetia.android.common.data.dao.IDVerifyLogDao;
import com.quanetia.android.common.utils.MotionDetectManager;
import com.quanetia.android.db.entity.IDVerifyLog;
import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.metadata.BarcodeEvent;
import com.quanetia.android.device.metadata.CameraEvent;
import com.quanetia.android.device.metadata.CardEvent;
import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.device.metadata.IdReaderEvent;
import com.quanetia.android.module.workbench.activity.WorkbenchActivity;
import com.quanetia.android.module.workbench.fragment.StandbyFragment;
import com.quanetia.android.module.workbench.model.WorkbenchAuthenticateModel;
import com.quanetia.android.module.workbench.policy.AuthenticateManager;
import com.quanetia.android.module.workbench.widget.WorkbenchEditText;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The workbench on screen, as the program opens it at /workbench/activity_main, with the device
 * service it binds to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYuvImage.class)
public class WorkbenchScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<CoreService> coreService;
    private ActivityController<WorkbenchActivity> controller;
    /**
     * Set only by the ctid button test, hence the null check in tear-down.
     */
    private CtidStandInServer server;

    @Before
    public void openWorkbench() {
        coreService = Robolectric.buildService(CoreService.class).create();
        Intent intent = new Intent(app, CoreService.class);
        // Registers the built service's binder so the activity's bind to CoreService, made during
        // setup below, reaches this instance; the order of these two steps matters.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, CoreService.class), coreService.get().onBind(intent));
        controller = Robolectric.buildActivity(WorkbenchActivity.class).setup();
        idle();
    }

    @After
    public void closeWorkbench() {
        // Cancelled first so no check outlives the test; the activity is destroyed before the
        // service it is bound to.
        AuthenticateManager.getInstance().cancel();
        controller.pause().stop().destroy();
        coreService.destroy();
        if (server != null) server.stop();
        // SettingManager keeps its values in a static cache that outlives the test
        SettingManager.getDefault().setProperty(app, "pref_key_idcard_verification_mode", 3);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 100 tries 50 ms apart with the looper idled between, about five seconds; it
        // returns quietly on timeout and leaves the failing to the assertions that follow.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private View find(int id) {
        return controller.get().findViewById(id);
    }

    @Test
    public void settingsOnFirstRunOffersAdminSignUp() throws Exception {
        find(R.id.workbench_settings).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(textOf(dialog.getWindow().getDecorView()).contains(
                app.getString(R.string.workbench_account_message_nonexistent_operator)));

        clickText(dialog.getWindow().getDecorView(), app.getString(android.R.string.ok));
        idle();
        assertEquals(View.VISIBLE, find(R.id.workbench_admin_panel).getVisibility());
    }

    /**
     * Walks the tree depth first and clicks the first clickable TextView whose text equals the
     * label exactly; it returns performClick's result, false when the view has no click listener,
     * and false when nothing matches.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isClickable()) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void cardReadStaysBehindTheUnsignedConfig() {
        CardEvent event = new CardEvent(null);
        event.setCard("12345678");
        EventBus.getDefault().post(event);
        idle();

        // without a signed configuration the card reader feature is off: no verification starts
        assertEquals(0, AuthenticateManager.getInstance().getProceedingVerifyType());
        assertFalse(controller.get().findViewById(R.id.authenticate_view).isShown()
                && AuthenticateManager.getInstance().getProceedingVerifyType() != 0);
    }

    @Test
    public void ctidButtonOpensTheIdentityPanelWhenItsServerIsSet() throws Exception {
        // The key and secret given to the local server are stored as the params of server info 4,
        // pointed at that server's port on the loopback address.
        server = new CtidStandInServer().app("key", "secret");
        NetworkSettings.ServerInfo info = NetworkSettings.getDefault().getServerInfo(app, 4);
        info.setHost("127.0.0.1");
        info.setPort(server.port());
        Map<String, String> params = new HashMap<>();
        params.put("appKey", "key");
        params.put("appSecret", "secret");
        info.setParams(params);
        NetworkSettings.getDefault().setServerInfo(app, info);

        find(R.id.workbench_ctid).performClick();
        idle();
        assertEquals(View.VISIBLE, find(R.id.workbench_ctid_panel).getVisibility());

        View panel = find(R.id.workbench_ctid_panel);
        ((WorkbenchEditText) panel.findViewById(R.id.name_editor)).setText("Zhang San");
        ((WorkbenchEditText) panel.findViewById(R.id.identity_number_editor)).setText("11010519491231002X");
        panel.findViewById(R.id.btn_positive).performClick();
        idle();

        // the online check waits for the face, which stays behind the face-algorithm licence
        assertEquals(32, AuthenticateManager.getInstance().getProceedingVerifyType());
        assertEquals(View.GONE, find(R.id.workbench_ctid_panel).getVisibility());
        assertTrue(textOf(find(R.id.authenticate_view)).contains("11010519491231002X"));
        // Zero requests shows the check stopped at the face step before any network call.
        assertEquals(0, server.requests());
    }

    @Test
    public void faceFramesStayBehindTheFaceAlgorithmLicence() {
        // the face engine's licence is refused, so face identification is not enabled and a frame
        // starts no identification
        assertFalse(AuthenticateManager.getInstance().isFaceIdentificationEnabled());
        // An NV21 frame holds width x height luma bytes plus half as many chroma bytes: 64 x 48 x
        // 3 / 2 = 4608 bytes, all zero here.
        byte[] frame = new byte[64 * 48 * 3 / 2];
        assertFalse(AuthenticateManager.getInstance().authenticateFace(frame, 64, 48));
        assertEquals(0, AuthenticateManager.getInstance().getProceedingVerifyType());
    }

    @Test
    public void fingerprintIdentificationStaysBehindTheSensorFeature() {
        // the fingerprint sensor feature of the signed configuration is off: a finger image starts
        // no identification
        byte[] image = new byte[256 * 360];
        assertFalse(AuthenticateManager.getInstance().authenticateFingerprint(image, 256, 360, new byte[512]));
        assertEquals(0, AuthenticateManager.getInstance().getProceedingVerifyType());
    }

    @Test
    public void visitorButtonOpensTheVisitorRegistration() {
        find(R.id.workbench_visitor).performClick();
        idle();
        assertEquals(View.VISIBLE, find(R.id.workbench_visitor_panel).getVisibility());
    }

    @Test
    public void aZoneChangeWhileTheClockIsHiddenShowsOnceTheClockIsShownAgain() {
        View clock = find(R.id.workbench_digital_clock);
        // The zone change arrives while the clock is hidden; once shown again, the next tick must
        // render in the new zone.
        clock.setVisibility(View.GONE);
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Kathmandu"));
        idle();
        clock.setVisibility(View.VISIBLE);
        // The expected string follows the device's 12- or 24-hour setting so it matches what the
        // clock formats.
        String format = DateFormat.is24HourFormat(app) ? "HH:mm" : "hh:mm";
        // The expected time is taken both before and after the tick, so a minute rolling over
        // between them still passes.
        String before = DateFormat.format(format, Calendar.getInstance(TimeZone.getTimeZone("Asia/Kathmandu"))).toString();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();

        String shown = ((TextView) clock.findViewById(R.id.timeClock)).getText().toString();
        String after = DateFormat.format(format, Calendar.getInstance(TimeZone.getTimeZone("Asia/Kathmandu"))).toString();
        assertTrue(shown, shown.equals(before) || shown.equals(after));
    }

    @Test
    public void theAuthenticateModelTellsABindingThatTheStateViewVisibilityChanged() {
        WorkbenchAuthenticateModel model = WorkbenchAuthenticateModel.fetchOrCreateAuthenticateViewModel(controller.get());
        List<Integer> changed = new ArrayList<>();
        model.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                changed.add(propertyId);
            }
        });
        model.setStateViewVisible(true);
        // BR is the data-binding id class generated for this module; the setter must notify
        // stateViewVisible.
        assertTrue(changed.contains(BR.stateViewVisible));
    }

    @Test
    public void noMotionShowsTheScreensaverAndMotionWakesTheWorkbench() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // The motion actions go over LocalBroadcastManager, so they reach only receivers
        // registered there.
        broadcasts.sendBroadcast(new Intent("com.quanetia.android.common.action.MOTION_UNDETECTED"));
        idle();

        // StandbyFragment sits in the child fragment manager of the activity's first fragment,
        // tagged with its simple class name.
        Fragment standby = controller.get().getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag(StandbyFragment.class.getSimpleName());
        assertNotNull(standby);
        assertTrue(standby.isAdded());
        View screensaver = ((DialogFragment) standby).getDialog().findViewById(R.id.screensaver_panel);
        assertEquals(View.VISIBLE, screensaver.getVisibility());
        assertNotNull(((ImageView) ((DialogFragment) standby).getDialog().findViewById(R.id.iv_screensaver)).getDrawable());

        broadcasts.sendBroadcast(new Intent("com.quanetia.android.common.action.MOTION_DETECTED"));
        idle();
        assertFalse(standby.isAdded());
    }

    @Test
    public void changingCameraFramesWakeTheStandbyScreenAndStillFramesDoNot() throws Exception {
        // a model that runs the motion detector; the workbench comes to the front again on it and
        // goes to standby, as after the screen-off time without a face
        ShadowBuild.setModel("ID800");
        controller.pause().stop().restart().resume();
        MotionDetectManager.getInstance().goToSleep();
        idle();
        assertTrue(standbyShows());

        // frames handed on as the view model does while asleep, at the default threshold
        assertTrue(feedFrames(200, (byte) 30, (byte) 220));
        // Standby is entered again so the still frames start from the same state.
        MotionDetectManager.getInstance().goToSleep();
        idle();
        // Thirty frames all at brightness 30, about 1.5 s, must leave standby in place.
        assertFalse(feedFrames(30, (byte) 30));
    }

    /**
     * Looked up as in the screensaver test; null or detached means the workbench is awake.
     */
    private boolean standbyShows() {
        Fragment standby = controller.get().getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag(StandbyFragment.class.getSimpleName());
        return standby != null && standby.isAdded();
    }

    /** 640x480 camera frames, each brightness held for 0.3 s; true once the standby screen is gone. */
    private boolean feedFrames(int count, byte... brightness) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            CameraEvent frame = new CameraEvent();
            frame.setWidth(640);
            frame.setHeight(480);
            frame.setNv21ImageBuf(new byte[640 * 480 * 3 / 2]);
            // Each 640 x 480 x 3 / 2 = 460800-byte frame is filled with one value, luma and chroma
            // alike; i / 6 % length holds each value for six frames, then wraps, so with (30, 220)
            // frame 13 gives 13 / 6 = 2, 2 % 2 = 0, brightness 30.
            Arrays.fill(frame.getNv21ImageBuf(), brightness[i / 6 % brightness.length]);
            MotionDetectManager.getInstance().evaluateImage(frame);
            // Frames go 50 ms apart, six of them making the 0.3 s of the doc comment, and standby
            // is checked after each so the loop ends as soon as it is gone.
            Thread.sleep(50);
            idle();
            if (!standbyShows()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aScannedCodeReachesTheOpenQRCodePanelWithoutAnyReaderFeature() throws Exception {
        find(R.id.workbench_qrcode_auth).performClick();
        idle();
        BarcodeEvent event = new BarcodeEvent(BiometricDeviceType.BARCODE_SCANNER);
        event.setBarcode("12345678");
        EventBus.getDefault().post(event);
        // The panel's warning view turning visible shows the scanned code reached it; polling
        // allows for it to happen after posted work.
        View warning = find(R.id.workbench_qrcode_auth_panel).findViewById(R.id.tv_warn);
        waitFor(() -> warning.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, warning.getVisibility());
    }

    @Test
    public void idCardSwipeStaysBehindTheReaderFeatureAndAReadCardIsVerifiedAndLogged() throws Exception {
        // Mode 6 is stored and pushed to the manager with updateConfig; the verify log checked
        // below records the same 6, and tear-down sets the mode to 3.
        SettingManager.getDefault().setProperty(app, "pref_key_idcard_verification_mode", 6);
        AuthenticateManager.getInstance().updateConfig(app);

        IdCardMetadata card = new IdCardMetadata();
        card.setType(0);
        card.setName("Zhang San");
        card.setGender("1");
        card.setNation("Han");
        card.setBirth("1949-12-31");
        card.setId("11010519491231002X");
        card.setAddress("Beijing");
        card.setAuthority("Beijing PSB");
        card.setValidityTime("2010.01.01-2030.01.01");
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // The card photo is a blank 102 x 126 PNG, and its length field is set to the encoded
        // size.
        Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        card.setPhotoData(photo.toByteArray());
        card.setPhotoLength(photo.size());
        IdReaderEvent event = new IdReaderEvent();
        event.setType(0);
        event.setMetadata(card);
        EventBus.getDefault().post(event);
        idle();
        // the ID reader feature of the signed configuration is off: the workbench takes no reader
        // events, so the swipe starts nothing
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(IdReaderEvent.class));
        assertEquals(0, AuthenticateManager.getInstance().getProceedingVerifyType());

        // the verification itself, as the view model hands a read card to the manager
        assertTrue(AuthenticateManager.getInstance().authenticateIdCard(card));
        waitFor(() -> textOf(find(R.id.authenticate_view)).contains("Zhang San"));
        assertEquals(16, AuthenticateManager.getInstance().getProceedingVerifyType());
        assertTrue(textOf(find(R.id.authenticate_view)).contains("Zhang San"));

        // the result waits for a fresh camera frame for the scene picture; the camera only opens
        // on a drawn surface, which Robolectric never makes, so the frame is handed on as the view
        // model hands a camera event
        byte[] frame = new byte[64 * 48 * 3 / 2];
        // Each poll hands the manager one more zero-filled 4608-byte frame until authenticateFace
        // accepts one, so several frames may be passed.
        waitFor(() -> AuthenticateManager.getInstance().authenticateFace(frame, 64, 48));
        IDVerifyLogDao logs = new IDVerifyLogDao(app);
        // The log is written later, so its count is polled; the first log must then hold verify
        // type 6 and status 0.
        waitFor(() -> count(logs, card.getId()) > 0);
        IDVerifyLog log = logs.filterByIdentityNumber(app, card.getId()).get(0);
        assertEquals(6, log.getVerifyType());
        assertEquals(0, log.getStatus());
        // Saving also leaves a scene picture file, an ID photo file stored by identity number and
        // exactly one citizen card record.
        assertTrue(new File(log.getScenePicture()).isFile());
        assertTrue(new File(new IDPhotoDao(app).queryByIdentityNumber(card.getId()).getData()).isFile());
        assertEquals(1, new CitizenIdentityCardDao(app).countByIdentityNumber(card.getId()));
    }

    /**
     * Turns the DAO's checked SQLException into an AssertionError so the count can be used inside
     * a BooleanSupplier lambda.
     */
    private static long count(IDVerifyLogDao logs, String identityNumber) {
        try {
            return logs.countByIdentityNumber(identityNumber);
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Same depth-first text join as in the admin and visitor tests, hidden views included, one
     * TextView per line.
     */
    private static String textOf(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(textOf(group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}
