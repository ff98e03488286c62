/*
 * Connects the activity's view fields to the views in its layout and routes clicks on the OK and
 * retry buttons to the activity's onClick; unbind undoes this. The one-argument constructor
 * searches from the window's decor view, while the two-argument one takes any root view. Lookups
 * use the required-view helpers, which fail with an error naming the field when an id is missing
 * or the view has the wrong type. Bindings can be cleared once; a second unbind throws.
 */
package com.quanetia.android.module.personnel.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.gui.widget.CameraView;
import com.quanetia.android.module.personnel.R;

public class PersonnelEnrollFaceActivity_ViewBinding implements Unbinder {

    /**
     * Non-null while bindings are live; unbind nulls it to mark them cleared.
     */
    private PersonnelEnrollFaceActivity target;

    /**
     * The button views are kept so that unbind can detach their click listeners.
     */
    private View okButtonView;
    private View retryButtonView;

    @UiThread
    public PersonnelEnrollFaceActivity_ViewBinding(PersonnelEnrollFaceActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PersonnelEnrollFaceActivity_ViewBinding(final PersonnelEnrollFaceActivity target,
                                                   View source) {
        this.target = target;

        // Find required view by id
        target.mCameraView = Utils.findRequiredViewAsType(source, R.id.camera_view,
                "field 'mCameraView'", CameraView.class);
        target.mProgressView = Utils.findRequiredViewAsType(source, R.id.pb_enroll,
                "field 'mProgressView'", ProgressBar.class);
        target.mEnrollView = Utils.findRequiredViewAsType(source, R.id.tv_enroll,
                "field 'mEnrollView'", TextView.class);

        // Find the button views by id, and set debouncing click listeners
        View view;
        // The view is found and cast in two steps because the same view feeds both the field and
        // the click listener; the description strings appear in the error message on failure.
        view = Utils.findRequiredView(source, R.id.btn_ok,
                "field 'mOkButton' and method 'onClick'");
        target.mOkButton = Utils.castView(view, R.id.btn_ok,
                "field 'mOkButton'", ImageView.class);
        okButtonView = view;
        // The debouncing listener filters rapid repeat clicks before calling the activity's
        // onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_retry,
                "field 'mRetryButton' and method 'onClick'");
        target.mRetryButton = Utils.castView(view, R.id.btn_retry,
                "field 'mRetryButton'", ImageView.class);
        retryButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PersonnelEnrollFaceActivity target = this.target;
        // Guards against a second unbind, since the target was already cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCameraView = null;
        target.mProgressView = null;
        target.mEnrollView = null;

        target.mOkButton = null;
        target.mRetryButton = null;

        // Listeners are removed so the views stop holding a reference to the activity through the
        // listener.
        okButtonView.setOnClickListener(null);
        okButtonView = null;
        retryButtonView.setOnClickListener(null);
        retryButtonView = null;
    }
}
