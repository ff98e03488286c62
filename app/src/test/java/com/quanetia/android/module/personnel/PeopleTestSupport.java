package com.quanetia.android.module.personnel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.service.CoreService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the personnel and data screen tests. */
public final class PeopleTestSupport {

    private static ServiceController<CoreService> coreService;

    private PeopleTestSupport() {
    }

    /** An administrator is logged in, and background work runs in line. */
    public static void setUp(Context context) {
        // as the app start does in the main process
        ARouter.init((android.app.Application) context.getApplicationContext());
        SettingManager.getDefault().setLoginOperatorType(context, 2);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Screens that use devices bind the core service; it answers with its own binder.
        coreService = Robolectric.buildService(CoreService.class).create();
        Intent intent = new Intent(context, CoreService.class);
        shadowOf((android.app.Application) context.getApplicationContext()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(context, CoreService.class), coreService.get().onBind(intent));
    }

    public static CoreService coreService() {
        return coreService.get();
    }

    public static void tearDown(Context context) throws Exception {
        idle();
        if (coreService != null) {
            coreService.destroy();
            coreService = null;
        }
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** The activity class the program's router opens for a path. */
    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> route(Context context, String path) {
        Postcard postcard = ARouter.getInstance().build(path);
        LogisticsCenter.completion(postcard);
        return (Class<? extends Activity>) postcard.getDestination();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A click, then the main looper runs (ButterKnife's debouncer re-arms there). */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** A finger tap: down and up at the same spot. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    /** The words of the latest toast (the program's toasts carry their own layout). */
    public static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        collect(toast.getView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof android.widget.TextView) {
            text.append(((android.widget.TextView) view).getText());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
