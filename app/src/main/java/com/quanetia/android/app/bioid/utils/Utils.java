package com.quanetia.android.app.bioid.utils;

import android.view.View;

import com.quanetia.android.app.bioid.R;
import com.quanetia.android.common.utils.ExitUtils;
import com.quanetia.android.gui.base.ZKActivity;
import com.quanetia.android.gui.dialog.ZKAlertDialog;

/**
 * Confirmation dialogs of the admin menu and the app exit it leads to.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Asks before the app exits: OK runs the positive listener, Cancel the negative one.
     */
    public static void showExitAppDialog(ZKActivity activity, View.OnClickListener positiveListener,
                                         View.OnClickListener negativeListener) {
        new ZKAlertDialog(activity)
                .Builder()
                .setTitle(R.string.zkbioid_exit_app)
                .setMessage(R.string.zkbioid_exit_app_message)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, negativeListener)
                .show();
    }

    /**
     * Warns before the advanced settings open: OK runs the positive listener, Cancel the negative
     * one.
     */
    public static void showEnterAdvancedDialog(ZKActivity activity, View.OnClickListener positiveListener,
                                               View.OnClickListener negativeListener) {
        new ZKAlertDialog(activity)
                .Builder()
                .setTitle(R.string.zkbioid_advanced_settings)
                .setMessage(R.string.zkbioid_enter_advanced_message)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, negativeListener)
                .show();
    }

    /**
     * Closes the activity and stops the app's services and process.
     */
    public static void exitApp(ZKActivity activity) {
        activity.finish();
        ExitUtils.exitApp(activity, R.string.zkbioid_exiting_app);
    }
}
