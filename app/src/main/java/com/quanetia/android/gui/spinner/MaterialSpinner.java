/*
 * Keeps its own copy of the items and the selected position, and shows the selected item as its
 * own text. A click on the enabled view calls expand(), which builds a modal ListPopupWindow
 * anchored to this view. Picking a row stores the selection, closes the popup and then tells the
 * item listener. Item text comes from String.valueOf in the field and from ArrayAdapter in the
 * list, so each item's toString() decides what is shown.
 */
package com.quanetia.android.gui.spinner;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field showing the selected item of a list; a tap drops the list down under it and a tap
 * on an item selects it.
 */
public class MaterialSpinner extends AppCompatTextView {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(MaterialSpinner view, int position, long id, T item);
    }

    public interface OnShowListener {
        void onShow(MaterialSpinner spinner);
    }

    private final List<Object> mItems = new ArrayList<>();
    /**
     * -1 means no item; otherwise an index into mItems.
     */
    private int mSelectedIndex = -1;
    private OnItemSelectedListener mOnItemSelectedListener;
    private OnShowListener mOnShowListener;
    private ListPopupWindow mPopupWindow;
    private String mLongestItem;

    public MaterialSpinner(Context context) {
        this(context, null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled()) {
                    expand();
                }
            }
        });
    }

    /**
     * Replaces the items and selects the first, or none when the list is null or empty; the item
     * listener is not called.
     */
    public <T> void setItems(List<T> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        mSelectedIndex = mItems.isEmpty() ? -1 : 0;
        setText(mItems.isEmpty() ? null : String.valueOf(mItems.get(0)));
    }

    /**
     * Returns the internal list itself, so changes to it reach the next expand() but not the shown
     * text.
     */
    public List getItems() {
        return mItems;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Shows the item at the position as selected, without telling the listener.
     */
    public void setSelectedIndex(int position) {
        // Out-of-range positions, including -1, are ignored and keep the current selection.
        if (position >= 0 && position < mItems.size()) {
            mSelectedIndex = position;
            setText(String.valueOf(mItems.get(position)));
        }
    }

    /**
     * The field is made wide enough for this text.
     */
    public void setLongestItem(String longestItem) {
        mLongestItem = longestItem;
        if (longestItem != null) {
            // Minimum width is the text width in the current paint plus both side paddings, e.g.
            // 120.6 px of text with 16 px on each side gives 120 + 32 = 152.
            setMinWidth((int) getPaint().measureText(longestItem) + getPaddingLeft() + getPaddingRight());
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public void setOnShowListener(OnShowListener listener) {
        mOnShowListener = listener;
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void expand() {
        if (mItems.isEmpty()) {
            return;
        }
        // A new popup each time, so it lists the current items.
        mPopupWindow = new ListPopupWindow(getContext());
        mPopupWindow.setAnchorView(this);
        mPopupWindow.setModal(true);
        mPopupWindow.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, mItems));
        mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is stored and the popup closed before the listener runs, so the
                // listener sees the new index.
                setSelectedIndex(position);
                collapse();
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(MaterialSpinner.this, position, id, mItems.get(position));
                }
            }
        });
        mPopupWindow.show();
        // Called only after the popup has been shown, never for an empty list.
        if (mOnShowListener != null) {
            mOnShowListener.onShow(this);
        }
    }

    public void collapse() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
