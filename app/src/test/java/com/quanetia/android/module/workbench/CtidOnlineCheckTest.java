/*
 * Covers several pieces of the identity checks: the CTID name-and-number check and its login,
 * QR-code validation against issued business numbers, and the steps an AuthenticateCache walks for
 * the CTID action group. It also covers the face-crop bound and the CA result rule. Each test gets
 * a new CtidStandInServer on a free loopback port, with one app credential and one citizen
 * registered, and stops it afterwards. The network tests pass server.url() into the code under
 * test so that its requests reach that server.
 */
package com.quanetia.android.module.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;

import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.module.workbench.policy.AuthenticateCache;
import com.quanetia.android.module.workbench.policy.action.Action;
import com.quanetia.android.module.workbench.policy.action.ca.model.AuthenticateModel;
import com.quanetia.android.module.workbench.policy.action.ctid.CtidAuthAction;
import com.quanetia.android.module.workbench.policy.action.ctid.CtidAuthManager;
import com.quanetia.android.module.workbench.policy.action.ctid.QrcodeAuthAction;
import com.quanetia.android.module.workbench.policy.action.ctid.qrcode.AuthManager;
import com.quanetia.android.module.workbench.policy.action.ctid.qrcode.HttpUtils;
import com.quanetia.android.module.workbench.policy.action.ctid.qrcode.RandomNum;
import com.quanetia.android.module.workbench.policy.actiongroup.CtidVerificationActionGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The online identity checks the CTID and QR-code actions make, against the stand-in server on
 * 127.0.0.1 that the server setting points at, after the program's start (its workbench component).
 */
@RunWith(RobolectricTestRunner.class)
public class CtidOnlineCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CtidStandInServer server;

    @Before
    public void startServer() throws Exception {
        // The tests reuse this exact key, secret, identity number and name; any other value fails
        // on the server side.
        server = new CtidStandInServer().app("key", "secret").citizen("11010519491231002X", "Zhang San");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void ctidCheckPassesOnlyForTheRegisteredNameAndNumber() {
        // CtidAuthManager is a shared instance, so a key or secret set in one test stays on it.
        // Each test therefore sets both before calling auth.
        CtidAuthManager manager = CtidAuthManager.getInstance();
        manager.setAppKey("key");
        manager.setAppSecret("secret");

        assertTrue(manager.auth(app, server.url(), "11010519491231002X", "Zhang San", "cGhvdG8="));
        // Same number with another name: the server's registered name does not match, so the check
        // fails.
        assertFalse(manager.auth(app, server.url(), "11010519491231002X", "Li Si", "cGhvdG8="));
        // no face picture, no pass
        assertFalse(manager.auth(app, server.url(), "11010519491231002X", "Zhang San", ""));
    }

    @Test
    public void ctidCheckWithWrongCredentialsGetsNoToken() {
        CtidAuthManager manager = CtidAuthManager.getInstance();
        manager.setAppKey("key");
        // With a wrong secret, the server's login answers without a token, so auth makes no
        // further request.
        manager.setAppSecret("wrong");

        assertFalse(manager.auth(app, server.url(), "11010519491231002X", "Zhang San", "cGhvdG8="));
        // only the login was tried
        assertEquals(1, server.requests());
    }

    @Test
    public void qrCodeIsValidatedAgainstTheBusinessNumberTheServerIssued() throws Exception {
        // Asks the server for a fresh business number; the server keeps every number it issues,
        // and that record is what the validation below checks.
        RandomNum issued = HttpUtils.getAuthQRCodeRandomNum(server.url(), "2", "apply");

        AuthManager manager = AuthManager.getInstance();
        assertTrue(manager.validateQRCode(server.url(), "11010519491231002X", issued.getBusinessNumber(), "face"));
        // A business number the server never issued is refused, even for a registered identity
        // number.
        assertFalse(manager.validateQRCode(server.url(), "11010519491231002X", "unknown", "face"));
    }

    @Test
    public void qrCodeCheckAnsweredWithAnHttpErrorFails() {
        // the address serves no QR-code service, so the answer is a 404 without a body
        assertFalse(AuthManager.getInstance().validateQRCode(server.url() + "/none", "11010519491231002X", "1", "face"));
    }

    @Test
    public void aQrCodeCheckAfterAFinishedNameCheckRunsTheQrCodeStep() {
        // Reuses one cache for both groups, so the second setupActions starts from a cache whose
        // first group has run out of steps.
        AuthenticateCache cache = new AuthenticateCache();
        // the name and number check ran to its end, as the workbench leaves its steps
        cache.setupActions(VerifyType.TYPE_CTID, new CtidVerificationActionGroup(false));
        while (cache.getCurrentAction() != null) cache.moveToNextAction();

        cache.setupActions(VerifyType.TYPE_CTID, new CtidVerificationActionGroup(true));
        List<Class<?>> steps = new ArrayList<>();
        // Records the class of each current action and advances until getCurrentAction returns
        // null, which gives the steps in order.
        for (Action step; (step = cache.getCurrentAction()) != null; cache.moveToNextAction()) {
            steps.add(step.getClass());
        }
        assertTrue(steps.toString(), steps.contains(QrcodeAuthAction.class));
        assertFalse(steps.toString(), steps.contains(CtidAuthAction.class));
    }

    @Test
    public void faceNearTheLowerRightEdgeIsCroppedInsideThe640x480Frame() {
        // The box spans x 400 to 619 and y 200 to 439, close to the 640 by 480 edges. Whatever
        // adjustFaceBound does to it, its right and bottom must stay within the frame.
        Rect rect = CtidAuthAction.adjustFaceBound(new Rect(400, 200, 619, 439), 640, 480);
        assertTrue(rect.toString(), rect.right <= 640 && rect.bottom <= 480);
    }

    @Test
    public void caResultPassesOnlyWithAZeroInItsSecondPlace() {
        // "1023" has 0 in the second place and passes. "1123" has 1 there, "023" has 2 there, and
        // a model without any result fails as well.
        assertEquals(AuthenticateModel.AUTHEN_SUCCEEDED, caModel("1023").checkAuthenResult());
        assertEquals(AuthenticateModel.AUTHEN_FAILED, caModel("1123").checkAuthenResult());
        assertEquals(AuthenticateModel.AUTHEN_FAILED, caModel("023").checkAuthenResult());
        assertEquals(AuthenticateModel.AUTHEN_FAILED, new AuthenticateModel().checkAuthenResult());
    }

    /**
     * Parses a JSON reply with code 200 and the given authenResult through fastjson into the
     * model.
     */
    private static AuthenticateModel caModel(String result) {
        return com.alibaba.fastjson.JSON.parseObject(
                "{\"code\":200,\"data\":{\"authenResult\":\"" + result + "\"}}", AuthenticateModel.class);
    }
}
