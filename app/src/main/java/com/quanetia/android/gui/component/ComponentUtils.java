/*
 * Static helpers for ComponentLoader: read an asset as UTF-8 text, parse it as a JSON array of
 * ComponentEntity with fastjson, and create a ZKComponent from a class name by reflection. They
 * return null for empty input, a missing or unreadable asset, an unknown class, or a class that
 * does not extend ZKComponent.
 */
package com.quanetia.android.gui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.quanetia.android.util.ReflectHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * The utility of {@link ZKComponent}.
 *
 */
class ComponentUtils {
    private static final String TAG =
            ComponentUtils.class.getSimpleName();

    private ComponentUtils() {
    }

    public static ZKComponent initializeComponentInstance(String componentName) {
        if (TextUtils.isEmpty(componentName)) {
            return null;
        }

        Class<?> clazz = ReflectHelper.getClass(componentName);
        if (clazz == null) {
            return null;
        }

        // The instance is created before the type check, so a class outside ZKComponent is still
        // constructed and then dropped.
        Object obj = ReflectHelper.getClassInstance(clazz);
        if (ZKComponent.class.isAssignableFrom(clazz)) {
            return (ZKComponent) obj;
        }

        return null;
    }

    public static String readAssets(Context context, String fileName) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    context.getResources().getAssets().open(fileName), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String tmp;
            // readLine strips line breaks, so the lines are joined with no separator.
            while ((tmp = reader.readLine()) != null) {
                sb.append(tmp);
            }
            return sb.toString();
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } finally {
            // Null when open failed, so only an opened reader is closed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }

        return null;
    }

    public static List<ComponentEntity> parseComponents(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }

        return JSON.parseArray(jsonData, ComponentEntity.class);
    }
}
