package com.quanetia.android.updater;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quanetia.android.module.upgrade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The network update check of the upgrade screen asks the app store's updater; with no newer
 * version offered, the user is told there is no update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QihooUpdateUtilsTest {

    @Test
    public void networkCheckWithoutNewerVersionTellsNoUpdate() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QihooUpdateUtils.checkUpdateManual(activity);

        String expected = activity.getString(R.string.upgrade_message_no_update);
        long deadline = System.currentTimeMillis() + 5000;
        boolean shown = false;
        while (!shown && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Toast toast = ShadowToast.getLatestToast();
            shown = toast != null && toast.getView() != null && containsText(toast.getView(), expected);
            if (!shown) {
                Thread.sleep(20);
            }
        }
        assertTrue("no-update message shown", shown);
    }

    private static boolean containsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
