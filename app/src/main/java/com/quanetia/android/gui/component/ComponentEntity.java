/*
 * Serializable holder pairing a package name with a component class name;
 * ComponentUtils.parseComponents fills instances from a JSON array, and ComponentLoader creates
 * the class named by componentName and registers it under packageName.
 */
package com.quanetia.android.gui.component;

import java.io.Serializable;

/**
 * The component entity.
 *
 */
public final class ComponentEntity implements Serializable {
    private static final long serialVersionUID = -1L;

    private String packageName;

    /**
     * Fully qualified class name that ComponentUtils loads by reflection; an empty or unresolvable
     * name makes the loader skip the entry.
     */
    private String componentName;

    public ComponentEntity() {
    }

    public ComponentEntity(String packageName, String componentName) {
        this.packageName = packageName;
        this.componentName = componentName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    @Override
    public String toString() {
        return "ComponentEntity{" +
                "packageName='" + packageName + '\'' +
                ", componentName='" + componentName + '\'' +
                '}';
    }
}
