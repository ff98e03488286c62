/*
 * Keeps the user's selection as a LinkedHashSet, so items stay in the order they were added and
 * duplicates are dropped by Item.equals. onCreate must run before any other method: it builds the
 * set, either empty or from a saved bundle. onSaveInstanceState and getDataWithBundle write the
 * set under STATE_SELECTION as an ArrayList, which onCreate reads back.
 */
package com.quanetia.android.module.advertise.mediapicker.internal.model;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.quanetia.android.module.advertise.mediapicker.internal.entity.Item;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The items the user has selected, in selection order; kept across configuration changes through
 * the activity's saved state.
 */
public class SelectedItemCollection {

    public static final String STATE_SELECTION = "state_selection";

    private final Context mContext;
    /**
     * The set is null until onCreate runs, and any other call before then throws a
     * NullPointerException.
     */
    private Set<Item> mItems;

    public SelectedItemCollection(Context context) {
        mContext = context;
    }

    public void onCreate(Bundle bundle) {
        if (bundle == null) {
            mItems = new LinkedHashSet<Item>();
        } else {
            List<Item> saved = bundle.getParcelableArrayList(STATE_SELECTION);
            // A bundle without the key gives an empty set. A saved list is rebuilt keeping its
            // order, with any duplicates dropped.
            mItems = saved == null ? new LinkedHashSet<Item>() : new LinkedHashSet<Item>(saved);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // The set is copied into an ArrayList because a Bundle stores Parcelable lists only as
        // ArrayList.
        outState.putParcelableArrayList(STATE_SELECTION, new ArrayList<Item>(mItems));
    }

    /**
     * The selection as a bundle, as onSaveInstanceState stores it.
     */
    public Bundle getDataWithBundle() {
        Bundle bundle = new Bundle();
        // Reusing onSaveInstanceState keeps the key and format the same as the saved state.
        onSaveInstanceState(bundle);
        return bundle;
    }

    /**
     * Returns false if the item is already selected, since a set keeps one copy.
     */
    public boolean add(Item item) {
        return mItems.add(item);
    }

    public boolean remove(Item item) {
        return mItems.remove(item);
    }

    public boolean isSelected(Item item) {
        return mItems.contains(item);
    }

    public List<Uri> asListOfUri() {
        // The URIs come back in selection order, one per selected item.
        List<Uri> uris = new ArrayList<Uri>();
        for (Item item : mItems) {
            uris.add(item.getContentUri());
        }
        return uris;
    }

    public void clear() {
        mItems.clear();
    }

    public int count() {
        return mItems.size();
    }
}
