/*
 * Helps find which process holds the database, and handles small reflection and setup tasks. The
 * database process id is cached in the private SharedPreferences file database_process_id under
 * key pid, reading -1 when absent. getProcessId goes through callMethod to the provider at
 * AUTHORITY with the getProcessId call, which DelegateProvider answers with its own pid.
 * getProcessName maps a pid back to a process name.
 */
package com.quanetia.android.db;

import android.app.ActivityManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.RemoteException;

import com.quanetia.android.db.dao.impl.OperatorDaoImpl;
import com.quanetia.android.db.dao.impl.OptionDaoImpl;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

public final class DatabaseUtils {

    public static final String EXTRA_DATABASE_PROCESS_ID = "pid";

    public static final int INVALID_PID = -1;

    public static final String EXTRA_RESULT = "result";

    public static final String EXTRA_PARAMS = "params";

    public static final String EXTRA_EXCEPTION = "exception";

    public static final String MEHOD_GET_PROCESS_ID = "getProcessId";

    public static final String SP_DATABASE_PROCESS_ID = "database_process_id";

    private static final String AUTHORITY = "com.quanetia.android.db.bioid.data";

    private DatabaseUtils() {
        // do nothing
    }

    public static void setDatabaseProcessId(Context context, int pid) {
        SharedPreferences sp = context.getSharedPreferences(DatabaseUtils.SP_DATABASE_PROCESS_ID,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(DatabaseUtils.EXTRA_DATABASE_PROCESS_ID, pid);
        // apply updates the in-memory preferences at once and the file later, without reporting
        // failure.
        editor.apply();
    }

    public static int getDatabaseProcessId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DatabaseUtils.SP_DATABASE_PROCESS_ID,
                Context.MODE_PRIVATE);
        return sp.getInt(DatabaseUtils.EXTRA_DATABASE_PROCESS_ID, DatabaseUtils.INVALID_PID);
    }

    /**
     * An unstable client keeps a crash of the provider's process from ending the caller. A missing
     * provider raises IllegalArgumentException, a RemoteException yields null, and the client is
     * released on every path.
     */
    public static Bundle callMethod(Context context, String method, String arg, Bundle extras) {
        ContentResolver resolver = context.getContentResolver();
        ContentProviderClient client = resolver.acquireUnstableContentProviderClient(AUTHORITY);
        if (client == null) {
            throw new IllegalArgumentException("Unknown authority " + AUTHORITY);
        }

        try {
            return client.call(method, arg, extras);
        } catch (RemoteException e) {
            return null;
        } finally {
            client.release();
        }
    }

    /**
     * Returns null when the pid is not among the processes getRunningAppProcesses reports.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
        if (appProcessInfos != null && !appProcessInfos.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    public static Class<Object> getSuperClassGenericType(Class clazz, int index) {
        Type genType = clazz.getGenericSuperclass();
        if (!(genType instanceof ParameterizedType)) {
            return Object.class;
        }
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        if (index >= params.length || index < 0) {
            return Object.class;
        }
        if (!(params[index] instanceof Class)) {
            return Object.class;
        }
        return (Class) params[index];
    }

    /**
     * Returns -1 when the provider call fails or its reply lacks the pid entry.
     */
    public static int getProcessId(Context context) {
        Bundle extra = callMethod(context.getApplicationContext(), MEHOD_GET_PROCESS_ID, null,
                null);
        if (extra == null) {
            return INVALID_PID;
        }

        return extra.getInt(EXTRA_DATABASE_PROCESS_ID, INVALID_PID);
    }

    /**
     * Runs a count on the operator and option DAOs; a failure in one is printed and does not stop
     * the other.
     */
    public static void initializeDatabase(Context context) {
        OperatorDaoImpl operatorDao = new OperatorDaoImpl(context);
        try {
            operatorDao.count();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        OptionDaoImpl optionDao = new OptionDaoImpl(context);
        try {
            optionDao.count();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
