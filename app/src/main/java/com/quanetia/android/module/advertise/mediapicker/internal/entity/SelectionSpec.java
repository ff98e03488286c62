/*
 * Holds a single process-wide set of picker settings; MediaPicker's SelectionCreator writes them
 * and the picker reads them. The instance is created when InstanceHolder is first used, and it
 * starts at the defaults that reset() sets. getCleanInstance() returns that same object after
 * resetting it, so each new request wipes the last one's settings. The fields are public and
 * mutable, and nothing guards them across threads.
 */
package com.quanetia.android.module.advertise.mediapicker.internal.entity;

import com.quanetia.android.module.advertise.mediapicker.MimeType;
import com.quanetia.android.module.advertise.mediapicker.engine.ImageEngine;
import com.quanetia.android.module.advertise.mediapicker.filter.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * What the picker offers and how, as the caller set it up; one per process.
 */
public final class SelectionSpec {

    public Set<MimeType> mimeTypeSet;
    public boolean mediaTypeExclusive;
    public int themeId;
    public boolean countable;
    public List<Filter> filters;
    public int maxSelectable;
    public int spanCount;
    public int gridExpectedSize;
    public boolean originalable;
    public int originalMaxSize;
    public boolean autoHideToobar;
    public ImageEngine imageEngine;
    /** folder whose files the picker leaves out */
    public String excludeFolder;

    private SelectionSpec() {
    }

    /**
     * The holder class is loaded on first call, so the instance is built lazily, and class loading
     * makes that creation happen once.
     */
    public static SelectionSpec getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The spec, back at its defaults, for a new picker request.
     */
    public static SelectionSpec getCleanInstance() {
        // The returned object is the same shared instance, not a copy, so anyone still holding it
        // sees the reset.
        SelectionSpec selectionSpec = getInstance();
        selectionSpec.reset();
        return selectionSpec;
    }

    private void reset() {
        mimeTypeSet = null;
        mediaTypeExclusive = true;
        themeId = 0;
        countable = false;
        // A new list on each reset drops the previous request's filters instead of clearing a list
        // someone may still hold.
        filters = new ArrayList<Filter>();
        maxSelectable = 1;
        spanCount = 3;
        gridExpectedSize = 0;
        originalable = false;
        // Integer.MAX_VALUE is the default limit, so no original-size limit applies unless one is
        // set.
        originalMaxSize = Integer.MAX_VALUE;
        autoHideToobar = false;
        imageEngine = null;
        excludeFolder = null;
    }

    private static final class InstanceHolder {
        private static final SelectionSpec INSTANCE = new SelectionSpec();

        static {
            // Runs once at class load, so getInstance returns defaults even if getCleanInstance
            // was never called.
            INSTANCE.reset();
        }
    }
}
