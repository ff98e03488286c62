package com.quanetia.android.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main-process check the app start makes compares this name with the application id.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessHelperTest {

    @Test
    public void currentProcessIsTheApplicationProcess() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getPackageName(), ProcessHelper.getCurrentProcessName(context));
    }
}
