/*
 * Hosts a bottom-tab shell: a NonswipeableViewPager whose pages come from TabPageAdapter, a
 * TransientBottomTabLayout whose tab clicks go through login(), and a workbench fragment placed in
 * a separate container. The page at DEFAULT_PAGE_ITEM is the startup page. Leaving it pauses the
 * workbench and, when no operator login type is stored, first routes to the login activity, whose
 * result arrives in onActivityResult. Returning to it logs out and resumes the workbench. Pointer
 * activity in a bottom strip of the screen reveals the hidden tab bar. Full-screen mode is
 * re-applied through a delayed handler message, and the current page survives a theme change
 * through a JVM system property.
 */
package com.quanetia.android.app.bioid.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.quanetia.android.app.bioid.R;
import com.quanetia.android.app.bioid.fragment.WorkbenchDelegateFragment;
import com.quanetia.android.app.bioid.tabpage.TabPageAdapter;
import com.quanetia.android.app.bioid.tabpage.TabPageItemList;
import com.quanetia.android.common.base.AppInitialization;
import com.quanetia.android.common.base.AppTermination;
import com.quanetia.android.common.base.HomeReceiver;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.common.router.IAccountProvider;
import com.quanetia.android.common.router.RouterManager;
import com.quanetia.android.common.service.BootService;
import com.quanetia.android.common.utils.BootManager;
import com.quanetia.android.common.utils.HomeScreenManager;
import com.quanetia.android.common.utils.SystemUiManager;
import com.quanetia.android.gui.base.ZKActivity;
import com.quanetia.android.gui.base.ZKFragment;
import com.quanetia.android.gui.dialog.ZKAlertDialog;
import com.quanetia.android.gui.widget.NonswipeableViewPager;
import com.quanetia.android.gui.widget.TransientBottomTabLayout;

public class BottomTabMainActivity extends ZKActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        WorkbenchDelegateFragment.DelegateCallback {
    /**
     * Set on this activity's window in onCreate, with the same value as mask so only this bit
     * changes.
     */
    public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
    private static final String TAG = BottomTabMainActivity.class.getSimpleName();
    /**
     * Request code of the login route started by login(); matched in onActivityResult.
     */
    private static final int REQUEST_CODE_GO_LOGIN = 100;
    private static final boolean EXIT_APP_SUPPORTED = false;

    /**
     * Handler "what" code; arg1 of 1 turns full-screen mode on and any other value turns it off.
     */
    private static final int MESSAGE_TOGGLE_FULLSCREEN_MODE = 2;
    /**
     * Used as a Bundle key in initializeUIs and as a JVM system property name: onResume writes the
     * current page there on a theme change, and initializeUIs reads and clears it.
     */
    private static final String EXTRA_CURRENT_PAGE_ITEM = "extra_key_currentPageItem";
    /**
     * Index of the startup page; initializeUIs also expects the WorkbenchDelegateFragment at this
     * adapter position.
     */
    private static final int DEFAULT_PAGE_ITEM = 1;

    /**
     * Pixel rectangle in which pointer activity reveals a hidden tab bar. It is filled by
     * initInteractiveRegion and nulled in onDestroy, so the dispatch methods check for null.
     */
    private Rect mInterativeRegion = null;

    private View mRootContainer;
    private TransientBottomTabLayout mTabLayout;
    private NonswipeableViewPager mViewPager;
    private TabPageAdapter mPagerAdapter;

    /**
     * Fragment found at "/workbench/fragment_main" and placed in fragmentContainer. It is paused
     * while another tab is shown and resumed on the startup page, and it receives user
     * interaction, start/stop and configuration events.
     */
    private ZKFragment mWorkbenchFragment;

    // 实现双击返回键退出程序
    private long mExitTime = 0;
    /**
     * Set when onCreate returns early: brought to front, or redirected to home-screen toggling.
     * onResume, onPause and onDestroy then skip their work, and onDestroy resets it.
     */
    private boolean mBroughtToFront = false;
    /**
     * Lets onPause unregister mDialogDismissReceiver only when onResume actually registered it.
     */
    private boolean mReceiverRegistered = false;

    /**
     * Created on the thread that constructs the activity, so toggles run there. The isFinishing
     * check drops messages that arrive once the activity is finishing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_TOGGLE_FULLSCREEN_MODE:
                    if (!isFinishing()) {
                        SystemUiManager.enableFullscreenMode(BottomTabMainActivity.this, msg.arg1 == 1);
                    }
                    break;
            }
        }
    };

    /**
     * Active only between onResume and onPause. Each dialog dismissal schedules full-screen mode
     * 500 ms later, and the hasMessages check keeps several quick dismissals to one pending
     * message.
     */
    private BroadcastReceiver mDialogDismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) {
                return;
            }
            if (isFullScreenEnabled() && !mHandler.hasMessages(MESSAGE_TOGGLE_FULLSCREEN_MODE)) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TOGGLE_FULLSCREEN_MODE, 1, 0), 500);
            }
        }
    };

    /**
     * Home and recent-apps key presses count as user interaction for the workbench, the same as
     * onUserInteraction.
     */
    private HomeReceiver mHomeReceiver = new HomeReceiver() {
        @Override
        public void onHomeKeyPressed() {
            if (mWorkbenchFragment != null) {
                mWorkbenchFragment.onUserInteraction();
            }
        }

        @Override
        public void onRecentAppsKeyPressed() {
            if (mWorkbenchFragment != null) {
                mWorkbenchFragment.onUserInteraction();
            }
        }
    };


    /**
     * Treats the TabLayout's first child as the LinearLayout strip that holds the tab views and
     * draws a divider between tabs; any other child type leaves the tabs unchanged.
     */
    private void setTabLayoutDividerDrawable() {
        View childView = mTabLayout.getChildAt(0);
        if (childView instanceof LinearLayout) {
            LinearLayout tabContainer = (LinearLayout) childView;
            tabContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            Drawable dividerDrawable = getResources().getDrawable(R.drawable.zkbioid_tab_divider_bg);
            tabContainer.setDividerDrawable(dividerDrawable);
        }
    }

    /**
     * Read from settings on every call, so a changed setting applies at the next check.
     */
    private boolean isFullScreenEnabled() {
        return SettingManager.getDefault().isFullScreenEnabled(this);
    }

    /**
     * The startup page hides the toolbar and uses a black background; other pages show the toolbar
     * on white. When full-screen is enabled, mode is re-requested 500 ms later unless a request is
     * already queued.
     */
    private void updateToolbarState(int position) {
        hideNavigationIcon();
        Toolbar toolbar = getToolbar();
        boolean isStartupPage = isStartupPage();
        if (toolbar != null) {
            toolbar.setVisibility(isStartupPage ? View.GONE : View.VISIBLE);
        }
        if (isStartupPage) {
            mRootContainer.setBackgroundColor(getResources().getColor(R.color.colorBlack));
        } else {
            mRootContainer.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        }

        if (isFullScreenEnabled() && !mHandler.hasMessages(MESSAGE_TOGGLE_FULLSCREEN_MODE)) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TOGGLE_FULLSCREEN_MODE, 1, 0), 500);
        }
    }

    /**
     * Casts the adapter's current page to ZKFragment, so every page fragment must be one.
     */
    private void popFragmentInclusive() {
        ZKFragment fragment = (ZKFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem());
        fragment.popFragmentInclusive();
    }

    /**
     * False until initializeUIs has created the pager.
     */
    private boolean isStartupPage() {
        return (mViewPager != null && mViewPager.getCurrentItem() == DEFAULT_PAGE_ITEM);
    }


    /**
     * Clicking the already selected tab does nothing. Other non-startup tabs need a stored login
     * type other than -1. With one, the pager switches at once and the workbench pauses. Without
     * one, the login activity opens for result and the pager stays put until onActivityResult; an
     * interrupted route sets the pager to the tab layout's selected position. The startup tab logs
     * out, through the account provider or by storing -1, then shows the startup page and resumes
     * the workbench.
     */
    private void login(int position) {
        if (position == mTabLayout.getSelectedTabPosition()) {
            return;
        }
        if (position != DEFAULT_PAGE_ITEM) {
            int loginType = SettingManager.getDefault().getLoginOperatorType(this);
            if (loginType != -1) {
                mViewPager.setCurrentItem(position, false);
                if (!isStartupPage() && mWorkbenchFragment != null) {
                    mWorkbenchFragment.pause();
                }
            } else {
                RouterManager.getInstance().goPageForResult(this, "/accounts/activity_login",
                        REQUEST_CODE_GO_LOGIN, null, new NavCallback() {
                            @Override
                            public void onArrival(Postcard postcard) {
                            }

                            @Override
                            public void onInterrupt(Postcard postcard) {
                                mViewPager.setCurrentItem(mTabLayout.getSelectedTabPosition(), false);
                                if (!isStartupPage() && mWorkbenchFragment != null) {
                                    mWorkbenchFragment.pause();
                                }
                            }
                        });
            }
        } else {
            IAccountProvider accountProvider = RouterManager.getInstance().getAccountProvider();
            if (accountProvider != null) {
                accountProvider.logout();
            } else {
                SettingManager.getDefault().setLoginOperatorType(this, -1);
            }
            mViewPager.setCurrentItem(position, false);
            if (mWorkbenchFragment != null) {
                mWorkbenchFragment.resume();
            }
        }
    }

    /**
     * A null intent, or a missing or false "loginAgain" extra, yields false.
     */
    private boolean isReloginIntent(Intent intent) {
        return (intent != null && intent.hasExtra("loginAgain") && intent.getBooleanExtra("loginAgain", false));
    }

    /**
     * Wraps the base context so AUDIO_SERVICE is fetched from the application context; every other
     * service name goes to the wrapped activity context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A launch that only brings the existing task forward finishes this new instance at once,
        // before any view or service is set up.
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            mBroughtToFront = true;
            finish();
            return;
        }

        if (SettingManager.getDefault().isHomeScreen(this)) {
            // Check whether the device has a default home screen launcher app
            if (!HomeScreenManager.getInstance().isDefaultHome(this)) {
                // When set as home screen but not the default launcher, a hint is shown, the
                // toggle is requested and onCreate returns with no content view. mBroughtToFront
                // keeps the later callbacks from touching the missing views.
                Toast.makeText(this, R.string.zkbioid_toggle_home_screen_hint, Toast.LENGTH_LONG).show();
                mBroughtToFront = true;
                HomeScreenManager.getInstance().toggle(this, true, true);
                return;
            } else {
                HomeScreenManager.getInstance().asDefault(this);
            }
        }

        // Together with onKeyDown consuming KEYCODE_HOME.
        getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);

        // Setting content view
        setContentView(R.layout.zkbioid_activity_main_bottom_tab);

        // Start service
        AppInitialization.startService(this);

        // Request code 123; onRequestPermissionsResult is empty, so the answer is not acted on
        // here.
        if (!checkPermission(this, Manifest.permission.CAMERA)) {
            requestPermission(this, Manifest.permission.CAMERA, 123);
        }

        // Must exist before initializeUIs, whose call to initInteractiveRegion sets its bounds in
        // place.
        mInterativeRegion = new Rect();

        initializeUIs(savedInstanceState);

        // Logout automatically if the startup page is shown
        if (mViewPager.getCurrentItem() == DEFAULT_PAGE_ITEM) {
            // Landing on the startup page, whether by default or restored, ends any previous
            // session; with no provider, nothing else happens here.
            IAccountProvider accountProvider = RouterManager.getInstance().getAccountProvider();
            if (accountProvider != null) {
                accountProvider.logout();
            }
        }

        // Hides the navigation bar in full-screen mode and shows it otherwise.
        if (isFullScreenEnabled()) {
            SystemUiManager.disableNavBar(this);
        } else {
            SystemUiManager.enableNavBar(this);
        }

        BootService.markMainActivityLaunched();
        BootManager.getInstance().setBooted(this, true);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "sw:" + getResources().getConfiguration().smallestScreenWidthDp);

        // On a reported theme change, the current page (or the default when no pager exists) goes
        // into the system property for the next instance, and the rest of resume is skipped.
        boolean isThemeChanged = isThemeChanged();
        if (isThemeChanged) {
            System.setProperty(EXTRA_CURRENT_PAGE_ITEM, String.valueOf(mViewPager != null ? mViewPager.getCurrentItem() : DEFAULT_PAGE_ITEM));
        }

        if (mBroughtToFront || isThemeChanged) {
            return;
        }

        if (mTabLayout != null) {
            // Paired with activateView in onPause.
            mTabLayout.deactivateView();
        }

        updateToolbarState(mViewPager.getCurrentItem());

        // Registered only while resumed; the flag tells onPause there is something to unregister.
        registerReceiver(mDialogDismissReceiver, new IntentFilter(ZKAlertDialog.ACTION_DIALOG_DISMISSED));
        mReceiverRegistered = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBroughtToFront || isThemeChanged()) {
            return;
        }
        // An unregister failure is only logged. The flag is cleared in finally in every case, so
        // the next onResume registers again.
        try {
            if (mReceiverRegistered) {
                unregisterReceiver(mDialogDismissReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mReceiverRegistered = false;
        }

        if (mTabLayout != null) {
            mTabLayout.activateView();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Makes later getIntent calls return this intent instead of the launching one.
        setIntent(intent);

        // A relogin intent logs out, returns to the startup page and resumes the workbench. It
        // then clicks the settings tab view, so onClick runs login() for that tab. If that tab or
        // its custom view is missing, the exception falls back to calling login() directly.
        if (isReloginIntent(intent)) {
            IAccountProvider accountProvider = RouterManager.getInstance().getAccountProvider();
            if (accountProvider != null) {
                accountProvider.logout();
            } else {
                SettingManager.getDefault().setLoginOperatorType(this, -1);
            }
            mViewPager.setCurrentItem(DEFAULT_PAGE_ITEM);
            if (mWorkbenchFragment != null) {
                mWorkbenchFragment.resume();
            }
            try {
                // Silently click the tab at position 2 so that the login flow starts again
                View tabView = (View) mTabLayout.getTabAt(TabPageItemList.PAGE_ITEM_SETTINGS).getCustomView().getParent();
                // performClick plays a click sound when sound effects are on, so they are off only
                // for this call.
                tabView.setSoundEffectsEnabled(false);
                tabView.performClick();
                tabView.setSoundEffectsEnabled(true);
            } catch (Exception e) {
                login(TabPageItemList.PAGE_ITEM_SETTINGS);
            }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Notify the workbench of the user interaction
        if (mWorkbenchFragment != null) {
            mWorkbenchFragment.onUserInteraction();
        }
    }

    @Override
    public void onDestroy() {
        // A brought-to-front instance skips cleanup and only resets the flag. Otherwise an
        // exit-on-crash state sends a LAUNCH_APP broadcast, and full-screen mode is left only when
        // no theme change is reported.
        if (!mBroughtToFront) {
            if (AppTermination.isExitOnCrash()) {
                sendBroadcast(new Intent("com.quanetia.android.core.action.LAUNCH_APP"));
            }

            mInterativeRegion = null;

            mWorkbenchFragment = null;

            if (!isThemeChanged() && isFullScreenEnabled()) {
                SystemUiManager.exitFullscreenMode(this);
            }
        }
        mBroughtToFront = false;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes HOME so it never reaches the default key handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Before the pager exists, as after an early return in onCreate, the default back handling
        // applies.
        if (mPagerAdapter == null || mViewPager == null) {
            super.onBackPressed();
            return;
        }
        ZKFragment fragment = (ZKFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem());
        // The current page's fragment handles back first; only when it declines, and the activity
        // is not already finishing, does exitApp run.
        if (!fragment.onBackPressed()) {
            if (isFinishing()) {
                return;
            }
            exitApp();
        }
    }

    private void exitApp() {

        // Back at the root is ignored unless DeviceType reports isId5xx or isUnknown.
        if (!(DeviceType.isId5xx() || DeviceType.isUnknown())) {

            return;
        }
        // A press more than 2000 ms after the last toast shows the toast and stamps the time; one
        // within 2000 ms falls through to the superclass back handling. Example: presses at 10000
        // and 11500 ms exit, while presses at 10000 and 12500 ms each show the toast. mExitTime
        // starts at 0, so the first press always toasts, and Math.abs also covers a clock set
        // backwards.
        if (Math.abs(System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, R.string.zkbioid_exit_app_on_back_pressed, Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The display size can change with orientation, so the region is rebuilt. The workbench is
        // told only while the startup page is shown.
        super.onConfigurationChanged(newConfig);
        // Re-calculate the interactive region
        initInteractiveRegion();

        if (isStartupPage() && mWorkbenchFragment != null) {
            mWorkbenchFragment.onConfigurationChanged(this, newConfig);
        }
    }

    private void initInteractiveRegion() {
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        int navBarHeight = 0;

        try {
            // The navigation bar height is only excluded when not in full screen mode
            Resources resources = getResources();
            // If the dimen is absent, the id is 0 and getDimensionPixelSize throws. The catch then
            // leaves navBarHeight at 0.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (!isFullScreenEnabled()) {
                navBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Bottom quarter of the display, inset 10 px left and right, ending above the navigation
        // bar unless full-screen. Example: 1080x1920 with a 96 px bar gives left 10, top 1440,
        // right 1070, bottom 1824.
        mInterativeRegion.set(10, screenHeight - screenHeight / 4, screenWidth - 10, screenHeight - navBarHeight);
    }

    private void initializeUIs(Bundle savedInstanceState) {
        mRootContainer = findViewById(R.id.rootContainer);

        int currentPageItem;
        // onSaveInstanceState here writes nothing to the Bundle, so after a theme change the page
        // normally comes from the system property below.
        if (savedInstanceState != null) {
            currentPageItem = savedInstanceState.getInt(EXTRA_CURRENT_PAGE_ITEM, DEFAULT_PAGE_ITEM);
        } else {
            currentPageItem = DEFAULT_PAGE_ITEM;
        }
        try {
            // A page left by onResume overrides the default unless it is -1, and the property is
            // cleared so a later fresh start is unaffected. With no property, parseInt(null)
            // throws NumberFormatException and the empty catch keeps the current value.
            Integer itemPage = Integer.parseInt(System.getProperty(EXTRA_CURRENT_PAGE_ITEM));
            if (itemPage != -1 && currentPageItem != itemPage) {
                currentPageItem = itemPage;
            }
            System.clearProperty(EXTRA_CURRENT_PAGE_ITEM);
        } catch (Exception e) {
        }

        // Initialize the workbench fragment from code
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ZKFragment fragment = RouterManager.getInstance().findFragment("/workbench/fragment_main");
        transaction.replace(R.id.fragmentContainer, fragment);
        // The commit runs later, but the field is assigned right away. The fragment is paused at
        // once when the restored page is not the startup page.
        transaction.commitAllowingStateLoss();

        mWorkbenchFragment = fragment;

        if (currentPageItem != DEFAULT_PAGE_ITEM) {
            mWorkbenchFragment.pause();
        }

        mViewPager = (NonswipeableViewPager) findViewById(R.id.viewpager);
        mViewPager.setOnPageChangeListener(this);

        mTabLayout = (TransientBottomTabLayout) findViewById(R.id.tabs);
        setTabLayoutDividerDrawable();

        mPagerAdapter = new TabPageAdapter(this, getSupportFragmentManager(), null);

        View navigationView = findViewById(R.id.toolbar_navigation);
        if (navigationView != null) {
            navigationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZKFragment fragment = (ZKFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem());
                    fragment.onBackPressed();
                }
            });
        }

        initInteractiveRegion();

        // Pages must be set before setAdapter so the pager sees the full count.
        mPagerAdapter.setFragmentPages(TabPageItemList.create(this));

        mViewPager.setAdapter(mPagerAdapter);

        // This activity becomes the DelegateCallback, and its onVisibleToUser/onInvisibleToUser
        // start and stop the workbench.
        Fragment workbenchFragment = mPagerAdapter.getItem(DEFAULT_PAGE_ITEM);
        if (workbenchFragment instanceof WorkbenchDelegateFragment) {
            ((WorkbenchDelegateFragment) workbenchFragment).setDelegateCallback(this);
        }

        mTabLayout.setupWithViewPager(mViewPager, false);
        // Removes the tab-selected listeners, including the one setupWithViewPager adds to move
        // the pager. Pages then change only through setCurrentItem calls in this class.
        mTabLayout.clearOnTabSelectedListeners();
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            // The parent of each custom view is the tab view; its tag holds the tab index that
            // onClick passes to login().
            tab.setCustomView(mPagerAdapter.getTabView(i));
            View tabView = (View) tab.getCustomView().getParent();
            tabView.setTag(i);
            tabView.setOnClickListener(this);
        }


        // Done last, without animation, once the adapter, tabs and listener are ready.
        mViewPager.setCurrentItem(currentPageItem, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Runs on every page change, including those from login(), onNewIntent and
        // onActivityResult.
        popFragmentInclusive();
        updateToolbarState(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private boolean isStartupPage(int position) {
        return (position == DEFAULT_PAGE_ITEM);
    }

    /**
     * Empty and never calls super, so nothing is restored here.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Empty and never calls super, so no view or fragment state is saved; the page travels only
     * through the system property.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public boolean isSelfStoppingSupported() {
        return true;
    }

    @Override
    public boolean isRecreatedNeeded() {
        return true;
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        if (mWorkbenchFragment != null) {
            try {
                // After the base handling, the workbench fragment is removed at once rather than
                // on a later frame; failures are only logged.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(mWorkbenchFragment);
                ft.commitNowAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Dispatch runs first and its result is returned unchanged. A mouse hover move,
        // touch-screen down or any move whose first pointer lies in mInterativeRegion shows a
        // hidden tab bar.
        boolean result = super.dispatchGenericMotionEvent(event);
        if ((event.isFromSource(InputDevice.SOURCE_MOUSE) && event.getAction() == MotionEvent.ACTION_HOVER_MOVE) //Mouse
                || (event.isFromSource(InputDevice.SOURCE_TOUCHSCREEN) && event.getAction() == MotionEvent.ACTION_DOWN) // Touch screen
                || event.getAction() == MotionEvent.ACTION_MOVE) { // Any move
            int rawX = (int) event.getX(0);
            int rawY = (int) event.getY(0);
            if (mInterativeRegion != null && mInterativeRegion.contains(rawX, rawY)) {
                if (mTabLayout != null && mTabLayout.isHidden()) {
                    mTabLayout.showView();
                }
            }
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Same rule as dispatchGenericMotionEvent, for events delivered as touches.
        boolean result = super.dispatchTouchEvent(event);
        if ((event.isFromSource(InputDevice.SOURCE_MOUSE) && event.getAction() == MotionEvent.ACTION_HOVER_MOVE) //Mouse
                || (event.isFromSource(InputDevice.SOURCE_TOUCHSCREEN) && event.getAction() == MotionEvent.ACTION_DOWN) // Touch screen
                || event.getAction() == MotionEvent.ACTION_MOVE) { // Any move
            int rawX = (int) event.getX();
            int rawY = (int) event.getY();
            if (mInterativeRegion != null && mInterativeRegion.contains(rawX, rawY)) {
                if (mTabLayout != null && mTabLayout.isHidden()) {
                    mTabLayout.showView();
                }
            }
        }
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // DPAD left and right are consumed here and never reach the window's views.
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_GO_LOGIN:
                // On success the pager follows the tab layout's selection and the workbench pauses
                // off the startup page. On any other result, the tab of the page still shown is
                // selected again so tabs and pager agree.
                if (resultCode == Activity.RESULT_OK) { // The activity was successfully completed
                    mViewPager.setCurrentItem(mTabLayout.getSelectedTabPosition(), false);
                    if (!isStartupPage() && mWorkbenchFragment != null) {
                        mWorkbenchFragment.pause();
                    }
                } else {
                    mTabLayout.getTabAt(mViewPager.getCurrentItem()).select();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Every view with this listener must carry an Integer tag, as set in initializeUIs.
        login((Integer) view.getTag());
    }


    @Override
    public void onVisibleToUser() {
        if (mWorkbenchFragment != null) {
            // Called through DelegateCallback when the startup page becomes visible;
            // onInvisibleToUser stops it again.
            mWorkbenchFragment.start();
        }
    }

    @Override
    public void onInvisibleToUser() {
        if (mWorkbenchFragment != null) {
            mWorkbenchFragment.stop();
        }
    }
}
