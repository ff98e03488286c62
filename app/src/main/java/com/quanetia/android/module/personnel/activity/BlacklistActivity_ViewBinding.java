/*
 * Binds a BlacklistActivity layout to the activity's view fields and sends clicks on up to four
 * views to the activity's onClick. The constructor searches a source view, which by default is the
 * window's decor view. Required views go through Utils and throw if they are missing. Optional
 * views go through findViewById and are skipped when absent. The view2131… fields keep each click
 * target so unbind can detach its listener. unbind clears every field and may run only once.
 */
package com.quanetia.android.module.personnel.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.gui.view.EmptyRecyclerView;
import com.quanetia.android.gui.widget.SearchView;
import com.quanetia.android.gui.widget.indexbar.IndexBar;
import com.quanetia.android.module.personnel.R;

public class BlacklistActivity_ViewBinding implements Unbinder {
  private BlacklistActivity target;

  /**
   * Click target kept for unbind. Only view2131492991 is always set; the other three stay null
   * when their view is missing from the layout.
   */
  private View view2131492911;

  private View view2131492943;

  private View view2131492991;

  private View view2131495075;

  @UiThread
  public BlacklistActivity_ViewBinding(BlacklistActivity target) {
    // Searching from the decor view reaches every id in the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BlacklistActivity_ViewBinding(final BlacklistActivity target, View source) {
    this.target = target;

    View view;
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mSearchView'", SearchView.class);
    view = Utils.findRequiredView(source, R.id.selectAllPanel, "field 'mSelectAllPanel'");
    target.mSelectAllPanel = view;
    view2131492991 = view;
    // Each click route ends in target.onClick, which tells the views apart by the View passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSelectAllView = Utils.findRequiredViewAsType(source, R.id.selectAllView, "field 'mSelectAllView'", CheckBox.class);
    // addView is optional. When the layout lacks it, mAddView becomes null and no listener or kept
    // reference is set.
    view = source.findViewById(R.id.addView);
    target.mAddView = view;
    if (view != null) {
      view2131492911 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    // These optional lookups leave the field null rather than throwing, so the activity must allow
    // mAddImage and mAddLabel to be null.
    target.mAddImage = Utils.findOptionalViewAsType(source, R.id.addIcon, "field 'mAddImage'", ImageView.class);
    target.mAddLabel = Utils.findOptionalViewAsType(source, R.id.addLabel, "field 'mAddLabel'", TextView.class);
    target.mDummyFocusableView = Utils.findRequiredView(source, R.id.dummyFocusableView, "field 'mDummyFocusableView'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mIndexBar = Utils.findRequiredViewAsType(source, R.id.indexBar, "field 'mIndexBar'", IndexBar.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
    target.mBottomButtonPanel = Utils.findRequiredView(source, R.id.bottomButtonPanel, "field 'mBottomButtonPanel'");
    target.mIndexHintView = Utils.findRequiredViewAsType(source, R.id.indexHint, "field 'mIndexHintView'", TextView.class);
    // btnCancel and btnOk are only wired for clicks and are not stored on the activity.
    view = source.findViewById(R.id.btnCancel);
    if (view != null) {
      view2131495075 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.btnOk);
    if (view != null) {
      view2131492943 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    BlacklistActivity target = this.target;
    // The first unbind clears target, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchView = null;
    target.mSelectAllPanel = null;
    target.mSelectAllView = null;
    target.mAddView = null;
    target.mAddImage = null;
    target.mAddLabel = null;
    target.mDummyFocusableView = null;
    target.mRecyclerView = null;
    target.mIndexBar = null;
    target.mEmptyView = null;
    target.mBottomButtonPanel = null;
    target.mIndexHintView = null;

    // The select-all panel was a required lookup, so it is never null here. The other three click
    // targets are optional and need the null checks.
    view2131492991.setOnClickListener(null);
    view2131492991 = null;
    if (view2131492911 != null) {
      view2131492911.setOnClickListener(null);
      view2131492911 = null;
    }
    if (view2131495075 != null) {
      view2131495075.setOnClickListener(null);
      view2131495075 = null;
    }
    if (view2131492943 != null) {
      view2131492943.setOnClickListener(null);
      view2131492943 = null;
    }
  }
}
