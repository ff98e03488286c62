/*
 * Process-wide singleton that reads a component list from an asset, creates each component by
 * reflection and runs their lifecycle. init stores the config, rebuilds a map of components keyed
 * by package name, attaches the application and base context to each, then calls onCreate in file
 * order. destroy calls onTerminate on each and clears the config and map. init, destroy and
 * isInited hold the class lock; getComponent and getContext throw IllegalStateException before
 * init and after destroy.
 */
package com.quanetia.android.gui.component;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The loader of {@link ZKComponent}.
 * <ol>
 * <li>Must configure {@link ComponentLoaderConfig} before initialize;</li>
 * </ol>
 *
 */
public final class ComponentLoader {
    private static final String TAG =
            ComponentLoader.class.getSimpleName();

    private static volatile ComponentLoader sInstance;

    private volatile ComponentLoaderConfig mConfig;

    /**
     * Insertion-ordered; a duplicate package name replaces the earlier component but keeps its
     * original position.
     */
    private LinkedHashMap<String, ZKComponent> mComponents;

    private ComponentLoader() {
    }

    public static ComponentLoader getInstance() {
        // Double-checked locking; sInstance is volatile so a second thread never sees a partly
        // built instance.
        if (sInstance == null) {
            synchronized (ComponentLoader.class) {
                if (sInstance == null) {
                    sInstance = new ComponentLoader();
                }
            }
        }
        return sInstance;
    }

    public void init(ComponentLoaderConfig configuration) {
        synchronized (ComponentLoader.class) {
            // Stored before checking, so a null configuration throws and leaves isInited returning
            // false.
            mConfig = configuration;
            checkConfig();

            mComponents = new LinkedHashMap<>();
            initComponents();
        }
    }

    public void destroy() {
        synchronized (ComponentLoader.class) {
            // destroyComponents checks the config first, so destroy before init throws
            // IllegalStateException.
            destroyComponents();
            mConfig = null;

            if (mComponents != null) {
                mComponents.clear();
                mComponents = null;
            }
        }
    }

    public boolean isInited() {
        synchronized (ComponentLoader.class) {
            return (mConfig != null);
        }
    }

    private void checkConfig() {
        if (mConfig == null) {
            throw new IllegalStateException("The ComponentLoaderConfig isn't initialized");
        }
    }

    private void initComponents() {
        checkConfig();

        try {
            List<ComponentEntity> entities = ComponentUtils.parseComponents(
                    ComponentUtils.readAssets(mConfig.context, mConfig.fileName));
            if (entities == null) {
                return;
            }
            for (ComponentEntity entity : entities) {
                ZKComponent component = ComponentUtils.initializeComponentInstance(
                        entity.getComponentName());
                if (component == null) {
                    continue;
                }
                // The configured context must be an Application; otherwise the catch below ends
                // the loop, and components added earlier still get the lifecycle calls.
                component.attachProxyApp((Application) getContext());
                mComponents.put(entity.getPackageName(), component);
            }
        } catch (ClassCastException e) {
            Log.e(TAG, "Parse component entities error:" + Log.getStackTraceString(e));
        }

        // Runs after the instantiation loop, so attachProxyApp reaches each component before any
        // onCreate.
        for (Map.Entry<String, ZKComponent> entry : mComponents.entrySet()) {
            ZKComponent component = entry.getValue();
            component.attachBaseContext(getContext());
            component.onCreate();
        }
    }

    private void destroyComponents() {
        checkConfig();

        for (Map.Entry<String, ZKComponent> entry : mComponents.entrySet()) {
            ZKComponent component = entry.getValue();
            component.onTerminate();
        }
    }

    /**
     * Returns {@link ZKComponent} for a component name, such as "com.quanetia.name".
     *
     * @param componentName the component name
     * @return the {@link ZKComponent}, or null if the
     *         component isn't initialized
     */
    public ZKComponent getComponent(String componentName) {
        checkConfig();
        // The map key is the entity's packageName, so the argument must be a package name.
        return mComponents.get(componentName);
    }

    /**
     * @return the {@link Context}which is initialized
     */
    public Context getContext() {
        checkConfig();
        return mConfig.context;
    }

    /**
     * Is the component available?
     *
     * @param componentName the component name
     * @return true - available, false - unavailable
     */
    public boolean isComponentAvailable(String componentName) {
        if (TextUtils.isEmpty(componentName)) {
            return false;
        }

        // Throws IllegalStateException if init hasn't run.
        return (getComponent(componentName) != null);
    }
}
