/*
 * Binds the views of a WhitelistActivity's layout into the activity's fields and sends clicks on
 * the select-all panel, the add row and the cancel and OK buttons to the activity's onClick. The
 * constructor finds each view under the given root: it fails fast on required views and accepts a
 * missing optional one. unbind later clears those fields and detaches the listeners. The four
 * click-view fields keep the views that got listeners, so unbind can still reach them after the
 * activity's fields are nulled.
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

public class WhitelistActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private WhitelistActivity target;

  private View selectAllPanelClickView;

  private View addViewClickView;

  private View btnCancelClickView;

  private View btnOkClickView;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content view must already
   * be set.
   */
  @UiThread
  public WhitelistActivity_ViewBinding(WhitelistActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WhitelistActivity_ViewBinding(final WhitelistActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the
    // quoted field name only feeds that error message.
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mSearchView'", SearchView.class);
    view = Utils.findRequiredView(source, R.id.selectAllPanel, "field 'mSelectAllPanel'");
    target.mSelectAllPanel = view;
    selectAllPanelClickView = view;
    // The debouncing listener drops a click that arrives before its reset has been posted back to
    // the main thread, so rapid taps reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mSelectAllView = Utils.findRequiredViewAsType(source, R.id.selectAllView, "field 'mSelectAllView'", CheckBox.class);
    // Plain findViewById because the add row is optional; when it is absent, mAddView is null and
    // no listener or click-view is recorded.
    view = source.findViewById(R.id.addView);
    target.mAddView = view;
    if (view != null) {
      addViewClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }
    // Optional lookups leave the field null instead of throwing when the layout lacks the view.
    target.mAddImage = Utils.findOptionalViewAsType(source, R.id.addIcon, "field 'mAddImage'", ImageView.class);
    target.mAddLabel = Utils.findOptionalViewAsType(source, R.id.addLabel, "field 'mAddLabel'", TextView.class);
    target.mDummyFocusableView = Utils.findRequiredView(source, R.id.dummyFocusableView, "field 'mDummyFocusableView'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mIndexBar = Utils.findRequiredViewAsType(source, R.id.indexBar, "field 'mIndexBar'", IndexBar.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
    target.mBottomButtonPanel = Utils.findRequiredView(source, R.id.bottomButtonPanel, "field 'mBottomButtonPanel'");
    target.mIndexHintView = Utils.findRequiredViewAsType(source, R.id.indexHint, "field 'mIndexHintView'", TextView.class);
    // Cancel and OK are optional too; only a button that is found gets a listener, and its
    // click-view field stays null otherwise.
    view = source.findViewById(R.id.btnCancel);
    if (view != null) {
      btnCancelClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }
    view = source.findViewById(R.id.btnOk);
    if (view != null) {
      btnOkClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    WhitelistActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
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

    // No null check here because the select-all panel is required and always got a listener in the
    // constructor.
    selectAllPanelClickView.setOnClickListener(null);
    selectAllPanelClickView = null;
    // These click-views are checked because each stays null when its view was missing from the
    // layout.
    if (addViewClickView != null) {
      addViewClickView.setOnClickListener(null);
      addViewClickView = null;
    }
    if (btnCancelClickView != null) {
      btnCancelClickView.setOnClickListener(null);
      btnCancelClickView = null;
    }
    if (btnOkClickView != null) {
      btnOkClickView.setOnClickListener(null);
      btnOkClickView = null;
    }
  }
}
