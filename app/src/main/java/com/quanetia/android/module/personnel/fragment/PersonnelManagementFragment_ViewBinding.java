/*
 * Binds the fragment's view fields from the layout by id and routes clicks on the select-all
 * panel, add, cancel and OK views to the fragment's onClick. Ids looked up with findRequiredView
 * must exist, while addView, btnCancel and btnOk are looked up with findViewById and may be
 * missing. unbind reverses all of this and may run only once.
 */
package com.quanetia.android.module.personnel.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.gui.view.EmptyRecyclerView;
import com.quanetia.android.gui.widget.SearchView;
import com.quanetia.android.gui.widget.indexbar.IndexBar;
import com.quanetia.android.module.personnel.R;

public class PersonnelManagementFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, which uses that null to detect a second call.
   */
  private PersonnelManagementFragment target;

  /**
   * Views that received click listeners, kept so unbind can remove those listeners.
   */
  private View selectAllPanelView;
  private View addViewClickView;
  private View btnCancelView;
  private View btnOkView;

  @UiThread
  public PersonnelManagementFragment_ViewBinding(PersonnelManagementFragment target,
      View source) {
    this.target = target;

    // The description string names the field for the error raised when a required view is missing
    // or has the wrong type.
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mSearchView'", SearchView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.selectAllPanel, "field 'mSelectAllPanel'");
    target.mSelectAllPanel = view;
    selectAllPanelView = view;
    // DebouncingOnClickListener forwards a click to the fragment through doClick; rapid repeated
    // clicks may be dropped by the library.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSelectAllView = Utils.findRequiredViewAsType(source, R.id.selectAllView, "field 'mSelectAllView'", CheckBox.class);
    // Optional view: a null result leaves mAddView null and installs no listener.
    view = source.findViewById(R.id.addView);
    target.mAddView = view;
    if (view != null) {
      addViewClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    target.mDummyFocusableView = Utils.findRequiredView(source, R.id.dummyFocusableView, "field 'mDummyFocusableView'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mIndexBar = Utils.findRequiredViewAsType(source, R.id.indexBar, "field 'mIndexBar'", IndexBar.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
    target.mBottomButtonPanel = Utils.findRequiredView(source, R.id.bottomButtonPanel, "field 'mBottomButtonPanel'");
    target.mIndexHintView = Utils.findRequiredViewAsType(source, R.id.indexHint, "field 'mIndexHintView'", TextView.class);
    // Cancel and OK are optional and get no field, only a click listener.
    view = source.findViewById(R.id.btnCancel);
    if (view != null) {
      btnCancelView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.btnOk);
    if (view != null) {
      btnOkView = view;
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
    PersonnelManagementFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchView = null;
    target.mSelectAllPanel = null;
    target.mSelectAllView = null;
    target.mAddView = null;
    target.mDummyFocusableView = null;
    target.mRecyclerView = null;
    target.mIndexBar = null;
    target.mEmptyView = null;
    target.mBottomButtonPanel = null;
    target.mIndexHintView = null;

    // selectAllPanel is required, so it is never null here; the optional views are checked before
    // their listeners are removed.
    selectAllPanelView.setOnClickListener(null);
    selectAllPanelView = null;
    if (addViewClickView != null) {
      addViewClickView.setOnClickListener(null);
      addViewClickView = null;
    }
    if (btnCancelView != null) {
      btnCancelView.setOnClickListener(null);
      btnCancelView = null;
    }
    if (btnOkView != null) {
      btnOkView.setOnClickListener(null);
      btnOkView = null;
    }
  }
}
