/*
 * Hosts a tabbed pager of event log lists. It builds a verification log page when fingerprint or
 * face identification is enabled, and an ID check log page when the ID reader feature is
 * supported. onCreate runs initViews, setupPages and setDefaultTab in that order, because each
 * step uses views or the adapter made by the step before. The toolbar back button, the options
 * menu and onUserLeave all act on the fragment behind the selected tab, which getCurrentFragment
 * finds, and edit and delete are gated on isDeletable.
 */
package com.quanetia.android.module.data.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.gui.base.ZKFragment;
import com.quanetia.android.gui.widget.NonswipeableViewPager;
import com.quanetia.android.module.data.R;
import com.quanetia.android.module.data.adapter.EventLogPagerAdapter;
import com.quanetia.android.module.data.fragment.EventLogFragment2;

import java.util.ArrayList;
import java.util.List;

public class DataEventLogListActivity extends ZKBioIdActivity {
	/**
	 * Index 0 is always selected as the default tab; if only the ID check page was built, that
	 * page sits at index 0 instead.
	 */
	private static final int PAGE_ITEM_VERIFICATION_LOG = 0;
	
	/**
	 * Page constants are offset by one when passed to EventLogFragment2.newInstance, so the
	 * fragments receive 1 and 2.
	 */
	private static final int PAGE_ITEM_ID_CHECK_LOG = 1;
	
	private EventLogPagerAdapter mPagerAdapter;
	private NonswipeableViewPager mViewPager;
	private TabLayout mTabLayout;

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		View naviView = toolbar.findViewById(R.id.toolbar_navigation);
		// Enlarges the navigation icon's touch area by 8 on each side.
		expandViewTouchDelegate(naviView, 8, 8, 8, 8);		
		naviView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The fragment gets the first chance to consume back; the activity goes back only
				// if it declines. With no current fragment the click does nothing.
				if (getCurrentFragment() != null) {
					if (getCurrentFragment().onBackPressed()) {
						return;
					}
					onBackPressed();
				}
			}
		});

		TextView titleView = (TextView) findViewById(R.id.toolbar_title);
		if (titleView != null) {
			titleView.setText(R.string.data_event_log);
		}
	}
	
	private void initViews() {
		setupToolbar();
		
		mViewPager = ((NonswipeableViewPager) findViewById(R.id.viewpager));
		mTabLayout = ((TabLayout) findViewById(R.id.tabs));
		// Starts with an empty page list; setupPages supplies the real pages later.
		mPagerAdapter = new EventLogPagerAdapter(this, getSupportFragmentManager(), new ArrayList<ZKFragment>());
	}
	
	private EventLogFragment2 getCurrentFragment() {
		if (mTabLayout == null) {
			return null;
		}
		
		int position = mTabLayout.getSelectedTabPosition();
		// The selected position is -1 when no tab exists, e.g. when neither page was built; that
		// and any out-of-range value give null.
		if (position < 0 || position > mTabLayout.getTabCount() - 1) {
			return null;
		}

		// The cast relies on every page being an EventLogFragment2, which loadPages ensures.
		return (EventLogFragment2) mPagerAdapter.getItem(position);
	}
	
	private List<ZKFragment> loadPages() {
		List<ZKFragment> pages = new ArrayList<>();

		// Zero, one or two pages can result, depending on the device and app settings.
		DeviceConfig config = DeviceConfig.getDefault();
		if (config.isFingerprintIdentificationEnabled(this)
				|| config.isFaceIdentificationEnabled(this)) {
			pages.add(EventLogFragment2.newInstance(this, PAGE_ITEM_VERIFICATION_LOG + 1, getString(R.string.data_verification_log)));
		}
		
		if (AppConfig.getDefault().isIdReaderFeatureSupported()) {
			pages.add(EventLogFragment2.newInstance(this, PAGE_ITEM_ID_CHECK_LOG + 1, getString(R.string.data_id_check_log)));
		}
		
		return pages;
	}
	
	private void setupPages() {
		List<ZKFragment> pages = loadPages();
		mPagerAdapter.setPages(pages);
		
		mViewPager.setAdapter(mPagerAdapter);
		// setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views must be
		// set after it, one per tab.
		mTabLayout.setupWithViewPager(mViewPager);
		for (int i = 0; i < mTabLayout.getTabCount(); ++i) {
			mTabLayout.getTabAt(i).setCustomView(mPagerAdapter.getTabView(i));
		}
	}
	
	private void setDefaultTab() {
		int tabCount = mTabLayout.getTabCount();
		if (tabCount > 0) {
			// The custom view's selected state is also set directly, so the default tab shows as
			// selected.
			mTabLayout.getTabAt(PAGE_ITEM_VERIFICATION_LOG).select();
			mTabLayout.getTabAt(PAGE_ITEM_VERIFICATION_LOG).getCustomView().setSelected(true);
		}
		// With one page or none the tab strip is hidden, since there is nothing to switch between.
		if (tabCount < 2) {
			mTabLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.data_fragment_event_log_tab);
		
		initViews();
		setupPages();
		setDefaultTab();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.data_event_log, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Edit shows only when deletion is allowed and the fragment is not in delete mode; delete
		// shows only in delete mode, so at most one of the two is visible.
		menu.findItem(R.id.action_edit).setVisible(isDeletable()
				&& getCurrentFragment() != null 
				&& !getCurrentFragment().isInDeleteMode());
		menu.findItem(R.id.action_delete).setVisible(isDeletable()
				&& getCurrentFragment() != null
				&& getCurrentFragment().isInDeleteMode());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (R.id.action_edit == id) {
			// The permission check is repeated here, so the action is refused even if the item is
			// somehow shown.
			if (!isDeletable()) {
				showNoPermission();
				return false;
			}
			if (getCurrentFragment() != null) {
				getCurrentFragment().performEdit();
			}
		}
		if (R.id.action_delete == id) {
			if (!isDeletable()) {
				showNoPermission();
				return false;
			}
			if (getCurrentFragment() != null) {
				getCurrentFragment().performDelete();
			}
		}
		// Returns true for any other item as well, so the superclass never handles it.
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    // Refreshes the menu so edit or delete matches the current fragment's mode on return.
	    onUserVisible();
	}
	
	public void onUserVisible() {
		invalidateOptionsMenu();
	}

	public void onUserLeave() {
		// Resets to the default tab and clears each fragment's state. Any exception is printed and
		// swallowed, so a failure part way leaves the later fragments unreset.
		try {
			setDefaultTab();
			if (mTabLayout != null) {
				int tabCount = mTabLayout.getTabCount();
				for (int i = 0; i < tabCount; ++i) {
					((EventLogFragment2)mPagerAdapter.getItem(i)).resetState();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
