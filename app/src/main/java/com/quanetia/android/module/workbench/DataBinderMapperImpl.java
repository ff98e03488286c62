/*
 * Connects the workbench module's layout resources to their generated binding classes, in both
 * directions. getDataBinder turns a layout resource id into a local constant through
 * INTERNAL_LAYOUT_ID_LOOKUP, then reads the root view's tag to choose between the portrait and the
 * landscape binding class. getLayoutId goes the other way, from a tag string to a resource id,
 * using InnerLayoutIdLookup. convertBrIdToString turns numeric property ids into names, and
 * collectDependencies returns the mappers of two other libraries. Every table is static, filled
 * once when its class is initialised, and only read after that.
 */
package com.quanetia.android.module.workbench;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateCardViewBindingImpl;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateCardViewBindingLandImpl;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateCtidViewBindingImpl;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateCtidViewBindingLandImpl;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateIdCardViewBindingImpl;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateIdCardViewBindingLandImpl;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateQrcodeUserInfoBindingImpl;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateQrcodeUserInfoBindingLandImpl;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateResultViewBindingImpl;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateResultViewBindingLandImpl;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateViewBindingImpl;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateViewBindingLandImpl;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateVisitorViewBindingImpl;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateVisitorViewBindingLandImpl;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuxiliaryViewBindingImpl;
import com.quanetia.android.module.workbench.databinding.WorkbenchDebugViewBindingImpl;
import com.quanetia.android.module.workbench.databinding.WorkbenchMessagePanelViewBindingImpl;
import com.quanetia.android.module.workbench.databinding.WorkbenchMessagePanelViewBindingLandImpl;
import com.quanetia.android.module.workbench.databinding.WorkbenchMessageViewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local constants start at 1, not 0, because SparseIntArray.get returns 0 for a missing key.
   * A result of 0 can then only mean that the resource id does not belong to this module.
   */
  private static final int LAYOUT_WORKBENCHAUTHENTICATECARDVIEW = 1;

  private static final int LAYOUT_WORKBENCHAUTHENTICATECTIDVIEW = 2;

  private static final int LAYOUT_WORKBENCHAUTHENTICATEIDCARDVIEW = 3;

  private static final int LAYOUT_WORKBENCHAUTHENTICATEQRCODEUSERINFO = 4;

  private static final int LAYOUT_WORKBENCHAUTHENTICATERESULTVIEW = 5;

  private static final int LAYOUT_WORKBENCHAUTHENTICATEVIEW = 6;

  private static final int LAYOUT_WORKBENCHAUTHENTICATEVISITORVIEW = 7;

  private static final int LAYOUT_WORKBENCHAUXILIARYVIEW = 8;

  private static final int LAYOUT_WORKBENCHDEBUGVIEW = 9;

  private static final int LAYOUT_WORKBENCHMESSAGEPANELVIEW = 10;

  private static final int LAYOUT_WORKBENCHMESSAGEVIEW = 11;

  /**
   * Keyed by R.layout resource id, with one entry for each of the eleven layouts; the initial
   * capacity of 11 matches that count.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    // Each put links a resource id to its constant, and every constant has a matching case in
    // getDataBinder. A new layout needs an entry here, a case there and its tags in
    // InnerLayoutIdLookup.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.workbench_authenticate_card_view, LAYOUT_WORKBENCHAUTHENTICATECARDVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.workbench_authenticate_ctid_view, LAYOUT_WORKBENCHAUTHENTICATECTIDVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.workbench_authenticate_id_card_view, LAYOUT_WORKBENCHAUTHENTICATEIDCARDVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.workbench_authenticate_qrcode_user_info, LAYOUT_WORKBENCHAUTHENTICATEQRCODEUSERINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.workbench_authenticate_result_view, LAYOUT_WORKBENCHAUTHENTICATERESULTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.workbench_authenticate_view, LAYOUT_WORKBENCHAUTHENTICATEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.workbench_authenticate_visitor_view, LAYOUT_WORKBENCHAUTHENTICATEVISITORVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.workbench_auxiliary_view, LAYOUT_WORKBENCHAUXILIARYVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.workbench_debug_view, LAYOUT_WORKBENCHDEBUGVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.workbench_message_panel_view, LAYOUT_WORKBENCHMESSAGEPANELVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.workbench_message_view, LAYOUT_WORKBENCHMESSAGEVIEW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For an id not in the table, get returns 0 and the method skips straight to the final return
    // null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag names the resource folder and the layout, followed by "_0". For example,
      // "layout-land/workbench_authenticate_card_view_0" marks the landscape inflation of the card
      // view layout.
      final Object tag = view.getTag();
      if(tag == null) {
        // A recognised layout whose root has no tag cannot be told apart between its variants, so
        // this fails instead of guessing.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // Tag "layout/workbench_authenticate_card_view_0" gives the portrait Impl, and
        // "layout-land/..._0" gives the LandImpl. The two tags are distinct, so the order of the
        // checks does not change the result.
        case  LAYOUT_WORKBENCHAUTHENTICATECARDVIEW: {
          if("layout/workbench_authenticate_card_view_0".equals(tag)) {
            return new WorkbenchAuthenticateCardViewBindingImpl(component, view);
          }
          if("layout-land/workbench_authenticate_card_view_0".equals(tag)) {
            return new WorkbenchAuthenticateCardViewBindingLandImpl(component, view);
          }
          // Any other tag fails here, including a tag that belongs to a different layout. A
          // mismatch between the resource id and the view therefore surfaces as an exception, not
          // as a wrong binding.
          throw new IllegalArgumentException("The tag for workbench_authenticate_card_view is invalid. Received: " + tag);
        }
        case  LAYOUT_WORKBENCHAUTHENTICATECTIDVIEW: {
          // The landscape tag is tested first here, unlike the card view case. This has no effect,
          // because a tag can equal at most one of the two strings.
          if("layout-land/workbench_authenticate_ctid_view_0".equals(tag)) {
            return new WorkbenchAuthenticateCtidViewBindingLandImpl(component, view);
          }
          if("layout/workbench_authenticate_ctid_view_0".equals(tag)) {
            return new WorkbenchAuthenticateCtidViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for workbench_authenticate_ctid_view is invalid. Received: " + tag);
        }
        case  LAYOUT_WORKBENCHAUTHENTICATEIDCARDVIEW: {
          if("layout-land/workbench_authenticate_id_card_view_0".equals(tag)) {
            return new WorkbenchAuthenticateIdCardViewBindingLandImpl(component, view);
          }
          if("layout/workbench_authenticate_id_card_view_0".equals(tag)) {
            return new WorkbenchAuthenticateIdCardViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for workbench_authenticate_id_card_view is invalid. Received: " + tag);
        }
        case  LAYOUT_WORKBENCHAUTHENTICATEQRCODEUSERINFO: {
          if("layout-land/workbench_authenticate_qrcode_user_info_0".equals(tag)) {
            return new WorkbenchAuthenticateQrcodeUserInfoBindingLandImpl(component, view);
          }
          if("layout/workbench_authenticate_qrcode_user_info_0".equals(tag)) {
            return new WorkbenchAuthenticateQrcodeUserInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for workbench_authenticate_qrcode_user_info is invalid. Received: " + tag);
        }
        case  LAYOUT_WORKBENCHAUTHENTICATERESULTVIEW: {
          if("layout/workbench_authenticate_result_view_0".equals(tag)) {
            return new WorkbenchAuthenticateResultViewBindingImpl(component, view);
          }
          if("layout-land/workbench_authenticate_result_view_0".equals(tag)) {
            return new WorkbenchAuthenticateResultViewBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for workbench_authenticate_result_view is invalid. Received: " + tag);
        }
        case  LAYOUT_WORKBENCHAUTHENTICATEVIEW: {
          if("layout-land/workbench_authenticate_view_0".equals(tag)) {
            return new WorkbenchAuthenticateViewBindingLandImpl(component, view);
          }
          if("layout/workbench_authenticate_view_0".equals(tag)) {
            return new WorkbenchAuthenticateViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for workbench_authenticate_view is invalid. Received: " + tag);
        }
        case  LAYOUT_WORKBENCHAUTHENTICATEVISITORVIEW: {
          if("layout-land/workbench_authenticate_visitor_view_0".equals(tag)) {
            return new WorkbenchAuthenticateVisitorViewBindingLandImpl(component, view);
          }
          if("layout/workbench_authenticate_visitor_view_0".equals(tag)) {
            return new WorkbenchAuthenticateVisitorViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for workbench_authenticate_visitor_view is invalid. Received: " + tag);
        }
        // This layout has only a portrait variant. A "layout-land/workbench_auxiliary_view_0" tag
        // would fall through to the exception below.
        case  LAYOUT_WORKBENCHAUXILIARYVIEW: {
          if("layout/workbench_auxiliary_view_0".equals(tag)) {
            return new WorkbenchAuxiliaryViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for workbench_auxiliary_view is invalid. Received: " + tag);
        }
        case  LAYOUT_WORKBENCHDEBUGVIEW: {
          // As with the auxiliary view, only the "layout/" tag is accepted.
          if("layout/workbench_debug_view_0".equals(tag)) {
            return new WorkbenchDebugViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for workbench_debug_view is invalid. Received: " + tag);
        }
        case  LAYOUT_WORKBENCHMESSAGEPANELVIEW: {
          if("layout-land/workbench_message_panel_view_0".equals(tag)) {
            return new WorkbenchMessagePanelViewBindingLandImpl(component, view);
          }
          if("layout/workbench_message_panel_view_0".equals(tag)) {
            return new WorkbenchMessagePanelViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for workbench_message_panel_view is invalid. Received: " + tag);
        }
        case  LAYOUT_WORKBENCHMESSAGEVIEW: {
          // This is the third layout with a single variant, so no landscape binding class exists
          // for it.
          if("layout/workbench_message_view_0".equals(tag)) {
            return new WorkbenchMessageViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for workbench_message_view is invalid. Received: " + tag);
        }
      }
    }
    // This line is reached only for ids missing from INTERNAL_LAYOUT_ID_LOOKUP. Every constant in
    // the table has a case, and every case either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This overload handles layouts inflated into several root views. A null or empty array yields
    // null before any lookup is made.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. With no switch after it, this overload either throws
      // for a missing tag or returns null, so none of this module's layouts gets a binding from
      // it.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gets the same answer as an unknown tag: 0, meaning no layout.
    if (tag == null) {
      return 0;
    }
    // Both variant tags of a layout map to the same resource id. For example,
    // "layout/workbench_debug_view_0" maps to R.layout.workbench_debug_view. The null check stops
    // an unknown tag from causing a NullPointerException when the Integer is unboxed.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids without an entry. Id 3 gives "viewModel", id 0 gives
    // "_all", and id 4 or above gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Each call builds a new list holding new mapper instances. Nothing is cached between calls.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.quanetia.android.gui.DataBinderMapperImpl());
    return result;
  }

  /**
   * Because the table sits in a nested class, it is initialised only on first access, that is, the
   * first time convertBrIdToString runs.
   */
  private static class InnerBrLookup {
    /**
     * Holds four entries, ids 0 to 3, although the initial capacity is 5.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "visible");
      sKeys.put(2, "stateViewVisible");
      sKeys.put(3, "viewModel");
    }
  }

  /**
   * This nested holder is likewise initialised on first use, that is, at the first call to
   * getLayoutId that passes a non-null tag.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Holds 19 entries: eight layouts with both a "layout/" and a "layout-land/" tag give 16, and
     * the auxiliary, debug and message views add one each.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(19);

    static {
      // The keys must match, character for character, the strings that getDataBinder compares
      // against the view tag. Otherwise a tag that resolves here would still be rejected there.
      sKeys.put("layout/workbench_authenticate_card_view_0", com.quanetia.android.module.workbench.R.layout.workbench_authenticate_card_view);
      sKeys.put("layout-land/workbench_authenticate_card_view_0", com.quanetia.android.module.workbench.R.layout.workbench_authenticate_card_view);
      sKeys.put("layout-land/workbench_authenticate_ctid_view_0", com.quanetia.android.module.workbench.R.layout.workbench_authenticate_ctid_view);
      sKeys.put("layout/workbench_authenticate_ctid_view_0", com.quanetia.android.module.workbench.R.layout.workbench_authenticate_ctid_view);
      sKeys.put("layout-land/workbench_authenticate_id_card_view_0", com.quanetia.android.module.workbench.R.layout.workbench_authenticate_id_card_view);
      sKeys.put("layout/workbench_authenticate_id_card_view_0", com.quanetia.android.module.workbench.R.layout.workbench_authenticate_id_card_view);
      sKeys.put("layout-land/workbench_authenticate_qrcode_user_info_0", com.quanetia.android.module.workbench.R.layout.workbench_authenticate_qrcode_user_info);
      sKeys.put("layout/workbench_authenticate_qrcode_user_info_0", com.quanetia.android.module.workbench.R.layout.workbench_authenticate_qrcode_user_info);
      sKeys.put("layout/workbench_authenticate_result_view_0", com.quanetia.android.module.workbench.R.layout.workbench_authenticate_result_view);
      sKeys.put("layout-land/workbench_authenticate_result_view_0", com.quanetia.android.module.workbench.R.layout.workbench_authenticate_result_view);
      sKeys.put("layout-land/workbench_authenticate_view_0", com.quanetia.android.module.workbench.R.layout.workbench_authenticate_view);
      sKeys.put("layout/workbench_authenticate_view_0", com.quanetia.android.module.workbench.R.layout.workbench_authenticate_view);
      sKeys.put("layout-land/workbench_authenticate_visitor_view_0", com.quanetia.android.module.workbench.R.layout.workbench_authenticate_visitor_view);
      sKeys.put("layout/workbench_authenticate_visitor_view_0", com.quanetia.android.module.workbench.R.layout.workbench_authenticate_visitor_view);
      sKeys.put("layout/workbench_auxiliary_view_0", com.quanetia.android.module.workbench.R.layout.workbench_auxiliary_view);
      sKeys.put("layout/workbench_debug_view_0", com.quanetia.android.module.workbench.R.layout.workbench_debug_view);
      sKeys.put("layout-land/workbench_message_panel_view_0", com.quanetia.android.module.workbench.R.layout.workbench_message_panel_view);
      sKeys.put("layout/workbench_message_panel_view_0", com.quanetia.android.module.workbench.R.layout.workbench_message_panel_view);
      sKeys.put("layout/workbench_message_view_0", com.quanetia.android.module.workbench.R.layout.workbench_message_view);
    }
  }
}
