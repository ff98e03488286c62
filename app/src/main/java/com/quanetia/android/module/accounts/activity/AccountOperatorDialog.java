/*
 * Shows a list of option strings as a drop-down under a parent view, with one position marked as
 * selected, and reports the user's pick and the popup's closing through a Callback. The
 * constructor only stores its arguments; show() builds a new list and popup each time it is
 * called, and dismiss() closes and forgets the current one. When a callback is set, picking an
 * item calls onSelect and then closes the popup, which in turn fires onDismiss.
 */
package com.quanetia.android.module.accounts.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quanetia.android.gui.view.OnRecyclerViewItemClickListener;
import com.quanetia.android.module.accounts.R;
import com.quanetia.android.module.accounts.adapter.AccountOperatorAdapter;

public class AccountOperatorDialog {
    /**
     * Receives the chosen list position and the popup's closing; onDismiss fires for every close,
     * including dismiss() and a touch outside.
     */
    public interface Callback {
        void onSelect(int position);

        void onDismiss();
    }

    private View mParentView;
    private String[] mItems;
    private Callback mCallback;
    private int mSelectedPosition;

    private PopupWindow mPopupWindow;

    public AccountOperatorDialog(View parentView, String[] items, Callback callback, int selectedPosition) {
        mParentView = parentView;
        mItems = items;
        mCallback = callback;
        mSelectedPosition = selectedPosition;
    }

    public void show() {
        final Context context = mParentView.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.account_operator_dialog, null);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_operator);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        AccountOperatorAdapter adapter = new AccountOperatorAdapter(inflater, mItems, mSelectedPosition);
        adapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position, Object object, long id) {
                if (null != mCallback) {
                    mCallback.onSelect(position);

                    // mPopupWindow is read here at click time, after show() has stored it below.
                    mPopupWindow.dismiss();
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // The popup takes the parent view's current width, so the parent must already be laid out
        // for that width to be non-zero.
        PopupWindow popupWindow = new PopupWindow(view, mParentView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // A background is set together with outside-touchable so a touch outside the popup closes
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != mCallback) {
                    mCallback.onDismiss();
                }
            }
        });
        popupWindow.showAsDropDown(mParentView);

        mPopupWindow = popupWindow;
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            // Dismissing fires the listener set in show(), so callers also get onDismiss from
            // here.
            mPopupWindow.dismiss();
        }

        mPopupWindow = null;
    }
}
