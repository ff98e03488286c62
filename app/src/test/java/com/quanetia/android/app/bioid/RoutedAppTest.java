package com.quanetia.android.app.bioid;

import android.app.Application;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import butterknife.internal.DebouncingOnClickListener;

import com.quanetia.android.common.data.dao.SecurityQuestionDao;
import com.quanetia.android.common.service.CoreService;
import com.quanetia.android.db.entity.SecurityQuestion;
import com.quanetia.android.gui.util.ToastUtils;

import org.junit.Assert;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * Base of the admin part's screen tests (the program starts as the manifest says): clicks go
 * through as a user's do.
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
        // The app keeps one toast for the whole process; an earlier test's would report to that
        // test's application.
        ToastUtils.destroy();
    }

    /**
     * Screens bind the core service: it answers with its own binder, as on a device (its start-up
     * work, devices and algorithm loading, is left out).
     */
    protected void bindCoreService() {
        CoreService service = Robolectric.buildService(CoreService.class).get();
        Shadows.shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, CoreService.class), service.onBind(new Intent()));
    }

    /** Stores the admin's three security questions, answered "a0", "a1" and "a2". */
    protected void storeAdminSecurityQuestions() {
        for (int i = 0; i < 3; i++) {
            SecurityQuestion question = new SecurityQuestion();
            question.setOperatorType(2);
            question.setQuestionIndex(i);
            question.setQuestionId(i);
            question.setAnswer("a" + i);
            question.encryptAnswer();
            new SecurityQuestionDao(context).insertOrUpdate(question);
        }
    }

    /** Clicks as a user does: the click, then whatever it posted to the main thread. */
    protected static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks an item of a drop-down field as a user does: a tap on the field, then on the item. */
    protected static void pick(View field, int position) {
        click(field);
        ListView list = null;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            ListView found = listIn(WindowManagerGlobal.getInstance().getRootView(name));
            list = found != null ? found : list;
        }
        Assert.assertNotNull("the field opened no list", list);
        Shadows.shadowOf(list).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }
}
