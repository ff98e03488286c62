/*
 * Connects the fragment's view fields and its click handler to the views of an inflated layout,
 * and later undoes that link. The constructor looks up each of the ten finger images by id,
 * assigns it to the matching fragment field and keeps it in a field here. It then routes that
 * view's clicks through a DebouncingOnClickListener to the fragment's onClick. The two text views
 * are only looked up and assigned. unbind clears the fragment's fields, removes each listener and
 * drops this object's references, and it can succeed only once.
 */
package com.quanetia.android.module.personnel.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.module.personnel.R;

/**
 * Keeps the fragment and each clickable view until unbind, so that listeners are removed from the
 * same views they were set on.
 */
public class PersonnelSelectFingerFragment_ViewBinding implements Unbinder {
  private PersonnelSelectFingerFragment target;

  private View view2131493098;

  private View view2131493101;

  private View view2131493099;

  private View view2131493097;

  private View view2131493102;

  private View view2131493094;

  private View view2131493089;

  private View view2131493091;

  private View view2131493093;

  private View view2131493090;

  /**
   * Needs the root of a layout that holds all twelve ids. findRequiredView throws when an id is
   * missing, and castView throws when a view is not an ImageView. In both cases the quoted field
   * and method names go into the error message.
   */
  @UiThread
  public PersonnelSelectFingerFragment_ViewBinding(final PersonnelSelectFingerFragment target,
      View source) {
    this.target = target;

    View view;
    // Each of the ten finger blocks repeats the same steps: find the view, cast and assign the
    // fragment field, keep the view here, then set a listener. DebouncingOnClickListener drops
    // rapid repeat clicks before they reach doClick.
    view = Utils.findRequiredView(source, R.id.iv_right_little_finger, "field 'mRightLittleFinger' and method 'onClick'");
    target.mRightLittleFinger = Utils.castView(view, R.id.iv_right_little_finger, "field 'mRightLittleFinger'", ImageView.class);
    view2131493098 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target is the final constructor parameter, so this listener keeps calling the same
        // fragment even after unbind clears this.target.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_right_ring_finger, "field 'mRightRingFinger' and method 'onClick'");
    target.mRightRingFinger = Utils.castView(view, R.id.iv_right_ring_finger, "field 'mRightRingFinger'", ImageView.class);
    view2131493101 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_right_middle_finger, "field 'mRightMiddleFinger' and method 'onClick'");
    target.mRightMiddleFinger = Utils.castView(view, R.id.iv_right_middle_finger, "field 'mRightMiddleFinger'", ImageView.class);
    view2131493099 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_right_index_finger, "field 'mRightIndexFinger' and method 'onClick'");
    target.mRightIndexFinger = Utils.castView(view, R.id.iv_right_index_finger, "field 'mRightIndexFinger'", ImageView.class);
    view2131493097 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_right_thumb_finger, "field 'mRightThumbFinger' and method 'onClick'");
    target.mRightThumbFinger = Utils.castView(view, R.id.iv_right_thumb_finger, "field 'mRightThumbFinger'", ImageView.class);
    view2131493102 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_left_thumb_finger, "field 'mLeftThumbFinger' and method 'onClick'");
    target.mLeftThumbFinger = Utils.castView(view, R.id.iv_left_thumb_finger, "field 'mLeftThumbFinger'", ImageView.class);
    view2131493094 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_left_index_finger, "field 'mLeftIndexFinger' and method 'onClick'");
    target.mLeftIndexFinger = Utils.castView(view, R.id.iv_left_index_finger, "field 'mLeftIndexFinger'", ImageView.class);
    view2131493089 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_left_middle_finger, "field 'mLeftMiddleFinger' and method 'onClick'");
    target.mLeftMiddleFinger = Utils.castView(view, R.id.iv_left_middle_finger, "field 'mLeftMiddleFinger'", ImageView.class);
    view2131493091 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_left_ring_finger, "field 'mLeftRingFinger' and method 'onClick'");
    target.mLeftRingFinger = Utils.castView(view, R.id.iv_left_ring_finger, "field 'mLeftRingFinger'", ImageView.class);
    view2131493093 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_left_little_finger, "field 'mLeftLittleFinger' and method 'onClick'");
    target.mLeftLittleFinger = Utils.castView(view, R.id.iv_left_little_finger, "field 'mLeftLittleFinger'", ImageView.class);
    view2131493090 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The hint and tip views are required as well, but they get no listener, so unbind only nulls
    // their fields.
    target.mSelectedFingerHint = Utils.findRequiredViewAsType(source, R.id.tv_selected_fingerprint, "field 'mSelectedFingerHint'", TextView.class);
    target.mSupportTips = Utils.findRequiredViewAsType(source, R.id.tv_support_tips, "field 'mSupportTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonnelSelectFingerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRightLittleFinger = null;
    target.mRightRingFinger = null;
    target.mRightMiddleFinger = null;
    target.mRightIndexFinger = null;
    target.mRightThumbFinger = null;
    target.mLeftThumbFinger = null;
    target.mLeftIndexFinger = null;
    target.mLeftMiddleFinger = null;
    target.mLeftRingFinger = null;
    target.mLeftLittleFinger = null;
    target.mSelectedFingerHint = null;
    target.mSupportTips = null;

    // Each listener holds the fragment, so removing it stops the view from keeping the fragment
    // reachable once unbinding is done.
    view2131493098.setOnClickListener(null);
    view2131493098 = null;
    view2131493101.setOnClickListener(null);
    view2131493101 = null;
    view2131493099.setOnClickListener(null);
    view2131493099 = null;
    view2131493097.setOnClickListener(null);
    view2131493097 = null;
    view2131493102.setOnClickListener(null);
    view2131493102 = null;
    view2131493094.setOnClickListener(null);
    view2131493094 = null;
    view2131493089.setOnClickListener(null);
    view2131493089 = null;
    view2131493091.setOnClickListener(null);
    view2131493091 = null;
    view2131493093.setOnClickListener(null);
    view2131493093 = null;
    view2131493090.setOnClickListener(null);
    view2131493090 = null;
  }
}
