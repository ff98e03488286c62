package com.quanetia.android.app.bioid;

import android.app.Application;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.quanetia.android.db.DatabaseReset;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * Base of the admin part's screen tests (the program starts as the manifest says): databases are
 * dropped after each test, and clicks go through as a user's do.
 */
public abstract class RoutedAppTest {
    protected final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void enableClicks() throws Exception {
        // ButterKnife lets one click through until the main looper runs its re-enable task; a task
        // dropped with an earlier test's looper would keep every later click out.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** Clicks as a user does: the click, then whatever it posted to the main thread. */
    protected static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void resetDatabases() throws Exception {
        DatabaseReset.reset(context);
    }
}
