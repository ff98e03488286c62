package com.quanetia.android.module.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.quanetia.android.common.service.CoreService;

import com.quanetia.android.module.workbench.activity.WorkbenchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The workbench on screen, as the program opens it at /workbench/activity_main.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchScreenTest {

    private ServiceController<CoreService> coreService;

    /** The device service the workbench binds to, answering the bind with its own binder. */
    private void startCoreService() {
        Application app = RuntimeEnvironment.getApplication();
        coreService = Robolectric.buildService(CoreService.class).create();
        Intent intent = new Intent(app, CoreService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, CoreService.class), coreService.get().onBind(intent));
    }

    @Test
    public void workbenchOpensWithItsAuthenticateView() {
        startCoreService();
        ActivityController<WorkbenchActivity> controller = Robolectric.buildActivity(WorkbenchActivity.class).setup();
        ShadowLooper.idleMainLooper();
        View authenticate = controller.get().findViewById(R.id.authenticate_view);
        assertNotNull(authenticate);
        controller.pause().stop().destroy();
    }
}
