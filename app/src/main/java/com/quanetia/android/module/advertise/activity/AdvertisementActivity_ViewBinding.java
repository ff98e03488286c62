/*
 * Wires the advertisement activity's views and clicks. The constructor looks up each required view
 * in the source tree and stores it in the activity's fields. It hooks the delete button and the
 * select-all row to the activity's single onClick(View), and unbind() undoes all of this. The two
 * click views are also held here so unbind can detach their listeners after the activity's fields
 * are cleared. Only the first unbind call succeeds; a later one throws.
 */
package com.quanetia.android.module.advertise.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.gui.view.EmptyRecyclerView;
import com.quanetia.android.module.advertise.R;

/**
 * Binds the bottom bar of batch delete, the grid and its empty view, and the select-all and
 * delete clicks.
 */
public class AdvertisementActivity_ViewBinding implements Unbinder {
  private AdvertisementActivity target;

  private View view_select_all;

  private View view_delete;

  @UiThread
  public AdvertisementActivity_ViewBinding(AdvertisementActivity target) {
    // With no source view given, the window's decor view is searched, so the activity's layout
    // must already be set when this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdvertisementActivity_ViewBinding(final AdvertisementActivity target, View source) {
    this.target = target;

    View view;
    target.mBottomBar = Utils.findRequiredView(source, R.id.bottom_toolbar, "field 'mBottomBar'");
    target.mSelectAllView = Utils.findRequiredViewAsType(source, R.id.iv_select_all, "field 'mSelectAllView'", ImageView.class);
    // The delete button is both a field and a click source, so it is looked up once and then cast
    // to TextView for the field.
    view = Utils.findRequiredView(source, R.id.button_delete, "field 'mDeleteView' and method 'onClick'");
    target.mDeleteView = Utils.castView(view, R.id.button_delete, "field 'mDeleteView'", TextView.class);
    view_delete = view;
    // DebouncingOnClickListener drops clicks that come in quick succession, so a fast double tap
    // reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    // The select-all row gets no field. Only its view is kept, so that unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.lly_select_all, "method 'onClick'");
    view_select_all = view;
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
    AdvertisementActivity target = this.target;
    // Clearing target before anything else makes a second unbind throw here instead of touching
    // the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBottomBar = null;
    target.mSelectAllView = null;
    target.mDeleteView = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;

    // Removing the listeners drops the anonymous listeners, which capture target, so the views no
    // longer reach the activity.
    view_delete.setOnClickListener(null);
    view_delete = null;
    view_select_all.setOnClickListener(null);
    view_select_all = null;
  }
}
