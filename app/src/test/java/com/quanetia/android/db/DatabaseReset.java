package com.quanetia.android.db;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Each Robolectric test gets fresh files, but the helpers are process-wide singletons: close them
 * and drop the instances after a test so the next one opens its own database.
 */
public final class DatabaseReset {

    private DatabaseReset() {
    }

    public static void reset(Context context) throws Exception {
        WorkDatabaseHelper.getHelper(context).close();
        SettingDatabaseHelper.getHelper(context).close();
        clear(WorkDatabaseHelper.class);
        clear(SettingDatabaseHelper.class);
    }

    private static void clear(Class<?> helperClass) throws Exception {
        Field field = helperClass.getDeclaredField("sHelper");
        field.setAccessible(true);
        field.set(null, null);
    }
}
