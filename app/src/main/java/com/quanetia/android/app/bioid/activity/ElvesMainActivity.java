/*
 * Main kiosk screen: it hosts the workbench fragment obtained from the router, keeps the window
 * fullscreen, and forwards user interaction, configuration changes, barcode scans and back presses
 * to that fragment. A single Handler runs two deferred actions: reapplying fullscreen after a
 * dialog closes or system UI visibility changes, and pulling the task back to the front five
 * seconds after Home or Recents is pressed when the app is not the home screen. onCreate registers
 * the receivers and scan listener that onDestroy releases. mBroughtToFront marks an instance that
 * ended early, so teardown skips the relaunch broadcast and fragment clearing.
 */
package com.quanetia.android.app.bioid.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.quanetia.android.app.bioid.R;
import com.quanetia.android.common.base.AppInitialization;
import com.quanetia.android.common.base.AppTermination;
import com.quanetia.android.common.base.HomeReceiver;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.router.RouterManager;
import com.quanetia.android.common.service.BootService;
import com.quanetia.android.common.utils.BootManager;
import com.quanetia.android.common.utils.HomeScreenManager;
import com.quanetia.android.common.utils.SystemUiManager;
import com.quanetia.android.device.peripheral.barcodescanner.ScannerGunManager;
import com.quanetia.android.gui.base.ZKActivity;
import com.quanetia.android.gui.base.ZKFragment;
import com.quanetia.android.gui.dialog.ZKAlertDialog;
import com.quanetia.android.util.ListUtils;

import java.util.List;

public class ElvesMainActivity extends ZKActivity {
    private static final String TAG = ElvesMainActivity.class.getSimpleName();

    public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;

    /**
     * Message codes handled by mHandler; the delay is in milliseconds, so a task is pulled back
     * 5000 ms after a Home or Recents press.
     */
    private static final int MESSAGE_SET_FULLSCREEN = 1001;
    private static final int MESSAGE_MOVE_TASK_TO_FRONT = 1002;
    private static final int MOVE_TASK_TO_FRONT_DELAY = 5 * 1000;

    private View mDummyView;
    private ZKFragment mWorkbenchFragment;
    /**
     * Set when onCreate bails out early; onDestroy reads it and resets it to false.
     */
    private boolean mBroughtToFront = false;
    /**
     * Guards unregistering in onDestroy, since the early-return paths in onCreate never register
     * the receivers.
     */
    private boolean mReceiverRegistered = false;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SET_FULLSCREEN:
                    // A message can still arrive after finish(), so fullscreen is not reapplied to
                    // a dying window.
                    if (isFinishing()) {
                        return;
                    }

                    SystemUiManager.enableFullscreenMode(ElvesMainActivity.this, true);
                    break;
                case MESSAGE_MOVE_TASK_TO_FRONT:
                    moveTaskToFront();
                    break;
            }
        }
    };

    /**
     * Debounces fullscreen requests: a message is posted only if none is pending, so several
     * visibility changes within 100 ms lead to one enableFullscreenMode call.
     */
    private void setFullscreen() {
        if (!mHandler.hasMessages(MESSAGE_SET_FULLSCREEN)) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_SET_FULLSCREEN, 100);
        }
    }

    /**
     * Reapplies fullscreen whenever a ZKAlertDialog broadcasts that it was dismissed; registered
     * in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mDialogDismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) {
                return;
            }

            setFullscreen();
        }
    };

    /**
     * Brings this app's task forward, using mTaskId when it is known (not -1). Otherwise it scans
     * up to 100 running tasks and moves the first one whose top activity belongs to this package.
     * Any exception is printed and ignored.
     */
    private void moveTaskToFront() {
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (mTaskId != -1) {
                // moveTaskToFront(taskId, flags)
                am.moveTaskToFront(mTaskId, ActivityManager.MOVE_TASK_WITH_HOME);
            } else {
                List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(100);
                // No running tasks means nothing to move.
                if (ListUtils.isEmpty(rti)) {
                    return;
                }

                for (ActivityManager.RunningTaskInfo ti : rti) {
                    if (ti.topActivity.getPackageName().equals(getPackageName())) {
                        am.moveTaskToFront(ti.id, ActivityManager.MOVE_TASK_WITH_HOME);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the app is not the home screen, Home and Recents schedule a return to the front.
     * Removing the pending message first means repeated presses restart the 5 s delay instead of
     * queuing several moves.
     */
    private HomeReceiver mHomeReceiver = new HomeReceiver() {
        @Override
        public void onHomeKeyPressed() {
            if (!SettingManager.getDefault().isHomeScreen(ElvesMainActivity.this)) {
                mHandler.removeMessages(MESSAGE_MOVE_TASK_TO_FRONT);
                mHandler.sendEmptyMessageDelayed(MESSAGE_MOVE_TASK_TO_FRONT, MOVE_TASK_TO_FRONT_DELAY);
            }
            // A key press also counts as user activity for the workbench fragment.
            if (mWorkbenchFragment != null) mWorkbenchFragment.onUserInteraction();
        }

        @Override
        public void onRecentAppsKeyPressed() {
            if (!SettingManager.getDefault().isHomeScreen(ElvesMainActivity.this)) {
                mHandler.removeMessages(MESSAGE_MOVE_TASK_TO_FRONT);
                mHandler.sendEmptyMessageDelayed(MESSAGE_MOVE_TASK_TO_FRONT, MOVE_TASK_TO_FRONT_DELAY);
            }
            if (mWorkbenchFragment != null) mWorkbenchFragment.onUserInteraction();
        }
    };

    /**
     * Builds the screen once the layout is set. The workbench fragment replaces whatever is in the
     * container, and the reference is kept for later forwarding of events.
     */
    private void initializeUIs(Bundle savedInstanceState) {
        mDummyView = findViewById(R.id.dummyView);

        // Workbench Fragment.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        ZKFragment fragment = RouterManager.getInstance().findFragment("/workbench/fragment_main");
        transaction.replace(R.id.fragmentContainer, fragment);
        // Allowing state loss avoids an exception if the commit happens after the activity state
        // has been saved.
        transaction.commitAllowingStateLoss();
        mWorkbenchFragment = fragment;

        // Set fullscreen.
        setFullscreen();
        SystemUiManager.disableNavBar(this);

        // Mark this flag.
        BootService.markMainActivityLaunched();
        // Records both in BootService and in BootManager that the main activity has come up.
        BootManager.getInstance().setBooted(this, true);

        // Any system UI visibility change, such as bars reappearing, queues a fullscreen reapply
        // through the debounced setFullscreen.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setFullscreen();
            }
        });
    }

    @Override
    public boolean isRecreatedNeeded() {
        return true;
    }

    @Override
    public boolean isSelfStoppingSupported() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty.
    }

    /**
     * The wrapper is installed before calling super, so every system service lookup through this
     * activity's base context passes through it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Audio service is taken from the application context.
        final Context base = new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        };
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent != null) {
            // When an existing task was only brought to the front, this duplicate instance
            // finishes at once. The flag makes onDestroy skip the relaunch broadcast and fragment
            // clearing.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                mBroughtToFront = true;
                finish();
                return;
            }
        }

        if (SettingManager.getDefault().isHomeScreen(this)) {
            // If the app should be home but is not the default launcher, the user is told and
            // home-screen handling is toggled. The method then returns before any layout,
            // receivers or scan listener are set up.
            if (!HomeScreenManager.getInstance().isDefaultHome(this)) {
                Toast.makeText(this, R.string.zkbioid_toggle_home_screen_hint, Toast.LENGTH_LONG).show();
                mBroughtToFront = true;
                HomeScreenManager.getInstance().toggle(this, true, true);
                return;
            } else {
                HomeScreenManager.getInstance().asDefault(this);
            }
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        setContentView(R.layout.zkbioid_activity_main_elves);

        // Start the service of ZKBioId.
        AppInitialization.startService(this);

        // Camera permission is requested under code 123; onRequestPermissionsResult ignores the
        // answer.
        if (!checkPermission(this, Manifest.permission.CAMERA)) {
            requestPermission(this, Manifest.permission.CAMERA, 123);
        }

        initializeUIs(savedInstanceState);

        mHomeReceiver.register(this);

        registerReceiver(mDialogDismissReceiver, new IntentFilter(ZKAlertDialog.ACTION_DIALOG_DISMISSED));
        mReceiverRegistered = true;

        // A scan moves focus to the dummy view before the data goes to the fragment.
        ScannerGunManager.getInstance().setScanListener(new ScannerGunManager.OnScanListener() {
            @Override
            public void onResult(final String data) {
                if (mDummyView != null) {
                    mDummyView.requestFocus();
                }
                if (mWorkbenchFragment != null) {
                    mWorkbenchFragment.onBarcodeRead(data);
                }
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Being visible again cancels any pending move-to-front scheduled by Home or Recents.
        mHandler.removeMessages(MESSAGE_MOVE_TASK_TO_FRONT);

        Log.i(TAG, "sw:" + getResources().getConfiguration().smallestScreenWidthDp);

        if (mBroughtToFront) {
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBroughtToFront) {
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mWorkbenchFragment != null) {
            mWorkbenchFragment.onConfigurationChanged(this, newConfig);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        if (mWorkbenchFragment != null) {
            mWorkbenchFragment.onUserInteraction();
        }
    }

    @Override
    public void onDestroy() {
        // After a normal teardown with exit-on-crash set, a launch broadcast is sent and the
        // fragment reference is dropped. An early-finished instance skips both.
        if (!mBroughtToFront) {
            if (AppTermination.isExitOnCrash()) {
                sendBroadcast(new Intent("com.quanetia.android.core.action.LAUNCH_APP"));
            }
            mWorkbenchFragment = null;
        }
        mBroughtToFront = false;

        // The finally block clears the flag even if unregistering throws, so a second teardown
        // does not try again.
        try {
            if (mReceiverRegistered) {
                mHomeReceiver.unregister(this);
                unregisterReceiver(mDialogDismissReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mReceiverRegistered = false;
        }

        // Clears the listener so scans no longer reach this destroyed activity.
        ScannerGunManager.getInstance().setScanListener(null);

        super.onDestroy();
    }

    /**
     * super is never called, so the back key never closes this screen; the fragment may consume
     * it, and otherwise nothing happens.
     */
    @Override
    public void onBackPressed() {
        if (mWorkbenchFragment != null) {
            if (mWorkbenchFragment.onBackPressed()) {
                return;
            }
            if (isFinishing()) {
                return;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home is consumed here. Other keys go to the scanner manager only while the fragment
        // needs the scanner gun, and are still passed to super.
        if (keyCode == KeyEvent.KEYCODE_HOME) return true;

        if (isScannerGunRequired()) {
            ScannerGunManager.getInstance().dispatchKeyEvent(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Left and right D-pad events are swallowed before reaching any view.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * True only when a workbench fragment exists and reports that it needs the scanner gun.
     */
    public boolean isScannerGunRequired() {
        return (mWorkbenchFragment != null && mWorkbenchFragment.isScannerGunRequired());
    }
}
