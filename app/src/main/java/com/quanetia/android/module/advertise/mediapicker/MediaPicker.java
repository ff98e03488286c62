/*
 * Builds and starts a media picker request with a fluent chain: from(activity) keeps the activity,
 * and choose() creates a SelectionCreator. Each setter writes straight into the process-wide
 * SelectionSpec, which choose() has reset, and forResult() starts MediaPickerActivity. The intent
 * carries no settings, so the request's settings travel only through that shared spec, and
 * starting a second request resets the first one's settings. The picked paths come back in the
 * result intent, under EXTRA_RESULT_SELECTION_PATH, and obtainPathResult reads them from there.
 */
package com.quanetia.android.module.advertise.mediapicker;

import android.app.Activity;
import android.content.Intent;

import com.quanetia.android.module.advertise.mediapicker.engine.ImageEngine;
import com.quanetia.android.module.advertise.mediapicker.filter.Filter;
import com.quanetia.android.module.advertise.mediapicker.internal.entity.SelectionSpec;
import com.quanetia.android.module.advertise.mediapicker.ui.MediaPickerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Entry of the media picker: MediaPicker.from(activity).choose(types, exclusive)...forResult(code)
 * opens the picker; the activity reads the picked files with {@link #obtainPathResult(Intent)}.
 */
public final class MediaPicker {

    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    /**
     * Held weakly so a pending request does not keep a finished activity alive. forResult checks
     * for a collected activity.
     */
    private final WeakReference<Activity> mContext;

    private MediaPicker(Activity activity) {
        mContext = new WeakReference<Activity>(activity);
    }

    public static MediaPicker from(Activity activity) {
        return new MediaPicker(activity);
    }

    /**
     * The paths of the files picked, from the picker's result; empty when there is none.
     */
    public static List<String> obtainPathResult(Intent data) {
        // A null intent or a missing extra both yield a new empty list, so callers can iterate
        // without checks.
        List<String> paths = data == null ? null : data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
        return paths == null ? new ArrayList<String>() : paths;
    }

    /**
     * Starts a picker request offering mimeTypes; with mediaTypeExclusive, pictures and videos
     * cannot be picked together.
     */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes, mediaTypeExclusive);
    }

    Activity getActivity() {
        return mContext.get();
    }

    /**
     * The settings of one picker request.
     */
    public static final class SelectionCreator {
        private final MediaPicker mMediaPicker;
        private final SelectionSpec mSelectionSpec;

        SelectionCreator(MediaPicker mediaPicker, Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
            mMediaPicker = mediaPicker;
            // getCleanInstance resets the one shared spec, so every earlier request's settings are
            // lost from this point on.
            mSelectionSpec = SelectionSpec.getCleanInstance();
            mSelectionSpec.mimeTypeSet = mimeTypes;
            mSelectionSpec.mediaTypeExclusive = mediaTypeExclusive;
        }

        public SelectionCreator theme(int themeId) {
            mSelectionSpec.themeId = themeId;
            return this;
        }

        public SelectionCreator countable(boolean countable) {
            mSelectionSpec.countable = countable;
            return this;
        }

        public SelectionCreator addFilter(Filter filter) {
            // A null filter is skipped, so no element of the filters list is null.
            if (filter != null) {
                mSelectionSpec.filters.add(filter);
            }
            return this;
        }

        public SelectionCreator gridExpectedSize(int size) {
            mSelectionSpec.gridExpectedSize = size;
            return this;
        }

        public SelectionCreator maxSelectable(int maxSelectable) {
            // A value below 1 throws before anything changes, and the spec keeps its default of 1.
            if (maxSelectable < 1) {
                throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
            }
            mSelectionSpec.maxSelectable = maxSelectable;
            return this;
        }

        public SelectionCreator originalEnable(boolean enable) {
            mSelectionSpec.originalable = enable;
            return this;
        }

        /**
         * The size goes into the spec as given. After a reset it is Integer.MAX_VALUE.
         */
        public SelectionCreator maxOriginalSize(int size) {
            mSelectionSpec.originalMaxSize = size;
            return this;
        }

        public SelectionCreator autoHideToolbarOnSingleTap(boolean enable) {
            mSelectionSpec.autoHideToobar = enable;
            return this;
        }

        public SelectionCreator imageEngine(ImageEngine imageEngine) {
            mSelectionSpec.imageEngine = imageEngine;
            return this;
        }

        public SelectionCreator excludeFolder(String folder) {
            mSelectionSpec.excludeFolder = folder;
            return this;
        }

        /**
         * Opens the picker; its result comes back to the activity's onActivityResult with
         * requestCode.
         */
        public void forResult(int requestCode) {
            // If the activity has been collected, the request is dropped silently and no result
            // comes back.
            Activity activity = mMediaPicker.getActivity();
            if (activity == null) {
                return;
            }
            activity.startActivityForResult(new Intent(activity, MediaPickerActivity.class), requestCode);
        }
    }
}
