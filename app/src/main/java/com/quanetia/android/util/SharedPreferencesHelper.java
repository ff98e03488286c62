/*
 * Static wrappers that read, write and delete Android SharedPreferences, all resolving their store
 * through getSharedPreferences: a null name selects the app's default preferences and any other
 * name a private named file. The typed getters return the caller's default for a null context or
 * an absent key, and the setters each write one key and apply it asynchronously. The remove and
 * clear-all methods also delete XML files in the shared_prefs directory beside the app's files
 * directory, which getSharedPreferenceDir and getSharedPreferenceItem locate.
 */
package com.quanetia.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.Map;

public class SharedPreferencesHelper {

    /**
     * Only the typed getters check for a null context; the other methods pass it straight on. A
     * key stored with a different type makes the SharedPreferences getter throw
     * ClassCastException.
     */
    public static String getString(
            Context context, String prefsName, String keyNme, String defValue) {
        if (context == null) return defValue;
        SharedPreferences sharedPreferences = getSharedPreferences(context, prefsName);
        return sharedPreferences.getString(keyNme, defValue);
    }

    public static boolean getBoolean(
            @NonNull Context context,
            @Nullable String prefsName,
            String keyNme, boolean defValue) {
        if (context == null) return defValue;
        SharedPreferences sharedPreferences = getSharedPreferences(context, prefsName);
        return sharedPreferences.getBoolean(keyNme, defValue);
    }

    public static long getLong(
            @NonNull Context context,
            @Nullable String prefsName,
            String keyNme, long defValue) {
        if (context == null) return defValue;
        SharedPreferences sharedPreferences = getSharedPreferences(context, prefsName);
        return sharedPreferences.getLong(keyNme, defValue);
    }

    public static int getInt(
            @NonNull Context context,
            @Nullable String prefsName,
            String keyNme, int defValue) {
        if (context == null) return defValue;
        SharedPreferences sharedPreferences = getSharedPreferences(context, prefsName);
        return sharedPreferences.getInt(keyNme, defValue);
    }

    public static float getFloat(
            @NonNull Context context,
            @Nullable String prefsName,
            String keyNme, float defValue) {
        if (context == null) return defValue;
        SharedPreferences sharedPreferences = getSharedPreferences(context, prefsName);
        return sharedPreferences.getFloat(keyNme, defValue);
    }


    /**
     * The returned map holds every key of the chosen store, and SharedPreferences documents that
     * it must not be modified.
     */
    public static Map<String, ?> getAll(@NonNull Context context, @Nullable String prefsName) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, prefsName);
        return sharedPreferences.getAll();
    }

    public static void setStringValue(
            @NonNull Context context, @Nullable String prefsName, String key, String keyValue) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, prefsName);
        // apply updates the in-memory copy at once and writes to disk in the background without
        // reporting failure; the setters below use the same pattern.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, keyValue);
        editor.apply();
    }

    public static void setBooleanValue(
            @NonNull Context context, @Nullable String prefsName, String key, boolean keyValue) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, prefsName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, keyValue);
        editor.apply();
    }

    public static void setLongValue(
            @NonNull Context context, @Nullable String prefsName, String key, long keyValue) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, prefsName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, keyValue);
        editor.apply();
    }

    public static void setIntValue(
            @NonNull Context context, @Nullable String prefsName, String key, int keyValue) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, prefsName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, keyValue);
        editor.apply();
    }

    public static void setFloatValue(
            @NonNull Context context, @Nullable String prefsName, String key, float keyValue) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, prefsName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, keyValue);
        editor.apply();
    }

    /**
     * Returns true whenever the key exists, whatever type its value has.
     */
    public static boolean contain(@NonNull Context context, @Nullable String prefsName, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, prefsName);
        return sharedPreferences.contains(key);
    }


    /**
     * Remove SharedPreferences item
     *
     * @param context
     * @param prefsName
     */

    public static void remove(@NonNull Context context, @NonNull String prefsName) {
        // Empties the cached entries through an editor, then deletes the backing XML file. The
        // file deletion is skipped if the file or directory does not exist.
        getSharedPreferences(context, prefsName).edit().clear().commit();
        // getSharedPreferenceItem returns null when no file exists, and in that case the call only
        // clears the entries.
        File item = getSharedPreferenceItem(context, prefsName);
        if (item != null)
            item.delete();
    }

    /**
     * Remove All SharedPreferences items
     *
     * @param context
     */
    public static void removeAll(@NonNull Context context) {
        // Only files are deleted and no editor is used, so SharedPreferences objects already
        // loaded in this process keep their values. Any exception is logged and ends the loop at
        // that item.
        try {
            File dir = getSharedPreferenceDir(context);
            if (dir == null)
                return;
            File[] allItems = dir.listFiles();
            for (int i = 0, len = allItems.length; i < len; i++) {
                File item = allItems[i];
                item.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike remove, this empties the keys of one store but leaves its file in place, and the
     * change is applied asynchronously.
     */
    public static void clear(@NonNull Context context, @Nullable String prefsName) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, prefsName);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Deletes files the same way as removeAll, but with the directory lookup outside the try;
     * getSharedPreferenceDir catches its own exceptions and returns null.
     */
    public static void clearAll(@NonNull Context context) {
        File dir = getSharedPreferenceDir(context);
        if (dir == null)
            return;
        try {
            File[] allItems = dir.listFiles();
            for (int i = 0, len = allItems.length; i < len; i++) {
                File item = allItems[i];
                item.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File getSharedPreferenceItem(
            @NonNull Context context, @NonNull String prefsName) {
        try {
            File dir = getSharedPreferenceDir(context);
            if (dir == null)
                return null;
            // The file name is the store name plus ".xml", so "settings" maps to
            // shared_prefs/settings.xml; null is returned when that file does not exist.
            File item = new File(dir, prefsName + ".xml");
            if (item.exists())
                return item;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    public static File getSharedPreferenceDir(@NonNull Context context) {
        try {
            // The directory is "shared_prefs" under the parent of the files directory. Null is
            // returned if that directory does not exist yet or the lookup throws.
            File dir = new File(context.getFilesDir().getParent(), "shared_prefs");
            if (dir.exists())
                return dir;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SharedPreferences getSharedPreferences(
            @NonNull Context context, @Nullable String key) {
        // Any non-null name opens a separate file in MODE_PRIVATE, so the only way to reach the
        // default store is to pass null.
        return (key == null)
                        ? PreferenceManager.getDefaultSharedPreferences(context)
                        : context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

}
