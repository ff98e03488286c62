/*
 * Runs the program's start under Robolectric and checks that the launcher activity ends up showing
 * the workbench with a settings control that can be tapped, then prints the visible text of the
 * screen. The test first checks that the application's start has set up the component loader with
 * the workbench module. It then registers a binder from a freshly created CoreService for the
 * activity's bind. Next it builds the activity and idles the main looper, so posted work has run
 * before fragments and views are inspected. dump walks the view tree depth first and collects the
 * text that the printout shows.
 */
package com.quanetia.android.app.bioid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetia.android.app.bioid.activity.ElvesMainActivity;
import com.quanetia.android.common.service.CoreService;
import com.quanetia.android.gui.component.ComponentLoader;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.fragment.WorkbenchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start as its host runs it: the manifest's Application, then the launcher activity,
 * run until idle. Also the README's start command: it prints what the screen shows. The host
 * hands the activities' bind of CoreService to a created CoreService, as a device's system does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgramTest {

    @Test
    public void launcherShowsTheWorkbench() {
        // The loader is set up by the application's start, before the test body runs; without the
        // workbench component the launcher would have nothing to show.
        ComponentLoader loader = ComponentLoader.getInstance();
        assertTrue(loader.isInited());
        assertNotNull(loader.getComponent("com.quanetia.android.module.workbench"));

        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, CoreService.class);
        // Registered before the activity is built, so any bind to CoreService made during setup is
        // handed this binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, CoreService.class),
                Robolectric.buildService(CoreService.class).create().get().onBind(bind));

        ActivityController<ElvesMainActivity> controller =
                Robolectric.buildActivity(ElvesMainActivity.class).setup();
        // setup alone leaves posted main-thread work pending; idling runs it, so the fragment
        // manager holds the fragments actually shown.
        ShadowLooper.idleMainLooper();
        ElvesMainActivity activity = controller.get();

        // If several WorkbenchFragments are present, the last one in the list is kept; the test
        // only needs one.
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkbenchFragment) {
                shown = f;
            }
        }
        assertNotNull("workbench fragment shown", shown);

        // the way into the admin menu takes space and lies within the window, where it can be tapped
        View decor = activity.getWindow().getDecorView();
        View settings = activity.findViewById(R.id.workbench_settings);
        int[] at = new int[2];
        // getLocationOnScreen writes x into at[0] and y into at[1].
        settings.getLocationOnScreen(at);
        assertTrue("settings control has a size", settings.getWidth() > 0 && settings.getHeight() > 0);
        // Each edge is checked against the decor view. For example, a control at x 700 that is 40
        // wide fits a 720-wide window only because 740 is not above 720 is false, so it would
        // fail.
        assertTrue("settings control lies within the window", at[0] >= 0 && at[1] >= 0
                && at[0] + settings.getWidth() <= decor.getWidth()
                && at[1] + settings.getHeight() <= decor.getHeight());

        StringBuilder screen = new StringBuilder();
        dump(decor, screen);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":\n" + screen);
    }

    /**
     * Appends one indented line per non-empty text, in tree order. A view that is not VISIBLE
     * returns before its children are visited, so a GONE container hides all the text inside it.
     */
    private static void dump(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank labels add no lines to the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), out);
            }
        }
    }
}
