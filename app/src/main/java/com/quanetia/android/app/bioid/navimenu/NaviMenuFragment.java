/*
 * Shows the navigation menu in a RecyclerView and reports the id of each tapped entry to one
 * optional listener. When the tapped entry is the logout one, it also asks the router's account
 * provider to log out, after the listener has been told.
 */
package com.quanetia.android.app.bioid.navimenu;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetia.android.app.bioid.R;
import com.quanetia.android.common.router.IAccountProvider;
import com.quanetia.android.common.router.RouterManager;
import com.quanetia.android.gui.base.ZKFragment;
import com.quanetia.android.gui.view.OnRecyclerViewItemClickListener;

public class NaviMenuFragment extends ZKFragment implements OnRecyclerViewItemClickListener {
    private OnNaviMenuItemSelectedListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.list);
        // The menu comes from create, not create2, and is built once when the view is created.
        NaviMenuAdapter adapter = new NaviMenuAdapter(getContext(), NaviMenuItemList.create(getContext()));
        adapter.setOnRecyclerViewItemClickListener(this);
        listView.setAdapter(adapter);
    }


    @Override
    public void onItemClick(int position, Object item, long id) {
        // The cast relies on the adapter passing the NaviMenuItem it bound; the adapter sets no
        // click listener on section rows, so their id never arrives here.
        final int tag = ((NaviMenuItem) item).getId();
        if (mListener != null) {
            mListener.OnNaviMenuItemSelected(tag);
        }
        if (tag == NaviMenuItemList.NAVI_MENU_ITEM_LOGOUT) {
            IAccountProvider accountProvider = RouterManager.getInstance().getAccountProvider();
            // With no account provider registered, a logout tap only reaches the listener.
            if (accountProvider != null) {
                accountProvider.logout();
            }
        }
    }

    public void setOnNaviMenuItemSelectedListener(OnNaviMenuItemSelectedListener listener) {
        mListener = listener;
    }

    public interface OnNaviMenuItemSelectedListener {
        void OnNaviMenuItemSelected(int tagId);
    }
}
