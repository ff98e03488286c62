package com.quanetia.android.gui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.quanetia.android.gui.R;
import com.quanetia.android.gui.util.ViewHelper;
import com.quanetia.android.util.SharedPreferencesHelper;

/**
 * Base activity handling theme changes, the toolbar and the exit broadcast
 */
public abstract class ZKActivity extends AppCompatActivity {
    /**
     * Every activity whose isSelfStoppingSupported() returns true finishes when this action is
     * broadcast.
     */
    public static final String ACTION_EXIT_APPLICATION = "com.quanetia.android.app.action.EXIT_APP";

    /**
     * Static, so it is shared by all activities. It holds the task id of whichever activity
     * resumed last.
     */
    public static int mTaskId;

    /**
     * Theme ids kept in preference. initTheme() maps any other stored value to the plain
     * no-action-bar style.
     */
    public static final int THEME_NO_ACTION_BAR = 0;
    public static final int THEME_NO_ACTION_BAR_FULL_SCREEN = 1;

    public static final int DEFAULT_THEME_ID = THEME_NO_ACTION_BAR_FULL_SCREEN;

    public static final int EVENT_RECREATE = 0;
    public static final int EVENT_TOGGLE_FULL_SCREEN = 1;

    /**
     * Replaced by the stored id in initTheme() before the window is set up.
     */
    private int mCurrentThemeId = DEFAULT_THEME_ID;

    /**
     * Work from onResume() is posted here with a 10 ms delay so it runs after the resume pass has
     * finished.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_RECREATE:
                    // Call the relative listener for processing something before re-create if necessary
                    onThemeChanged();

                    if (isRecreatedNeeded()) {
                        // Re-create the activity
                        recreateActivity();
                    } else {
                        // Without recreating, the stored id is adopted so later resumes no longer
                        // see a change. The new style only applies to activities created
                        // afterwards.
                        mCurrentThemeId = getDefaultTheme();
                    }
                    break;
                case EVENT_TOGGLE_FULL_SCREEN:
                    // Hide the system bars in immersive sticky mode
                    final View view = getWindow().getDecorView();
                    if (view != null) {
                        // Applied again on every full-screen resume, because the system can
                        // restore the bars while the activity is in the background.
                        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                    break;
            }
        }
    };
    private boolean mKeyboardShown = false;

    /**
     * If need to respond to the low level exit broadcast request
     *
     * @return {@code true} if need to respond to the low level exit broadcast request
     */
    public boolean isSelfStoppingSupported() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before the super call(), must init the current theme by the stored theme id in preference
        initTheme();

        // The theme has already been set here, so the window is built with the stored style.
        super.onCreate(savedInstanceState);

        // Clear the window background
        getWindow().setBackgroundDrawable(null);

        // Register the broadcast receiver to respond to the low level exit broadcast
        if (isSelfStoppingSupported())
            registerReceiver(mExitReceiver, new IntentFilter(ACTION_EXIT_APPLICATION));
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The toolbar is only looked up for layout ids. Content set through the other
        // setContentView overloads gets no toolbar setup.
        super.setContentView(layoutResID);
        initToolbar();
    }

    /**
     * Re-create this activity
     */
    public void recreateActivity() {
        // This starts a fresh instance and finishes this one rather than calling recreate(). Saved
        // state is not carried over. The new instance reads the stored theme in initTheme().
        final Intent intent = new Intent(this, getClass());
        final Intent original = getIntent();
        if (original != null) {
            intent.setAction(original.getAction());
            intent.setDataAndType(original.getData(), original.getType());
            intent.putExtras(original);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.activity_anim_in, R.anim.activity_anim_out);
        finish();
    }

    /**
     * Get the stored default theme id
     *
     * @return The default theme id
     */
    public int getDefaultTheme() {
        // File and key names must match the static accessors below, or the instance and static
        // views of the theme diverge.
        return SharedPreferencesHelper.getInt(this, "zktheme", "pref_key_theme_id", DEFAULT_THEME_ID);
    }

    /**
     * Set the default theme id which is stored in preference
     *
     * @param defaultTheme The default theme id in preference
     */
    public void setDefaultTheme(int defaultTheme) {
        SharedPreferencesHelper.setIntValue(this, "zktheme", "pref_key_theme_id",
                defaultTheme);
    }

    /**
     * Set the default theme id which is stored in preference
     *
     * @param context      The context to get the SharedPreference
     * @param defaultTheme The default theme id in preference
     */
    public static void setDefaultTheme(Context context, int defaultTheme) {
        SharedPreferencesHelper.setIntValue(context, "zktheme", "pref_key_theme_id",
                defaultTheme);
    }

    /**
     * Get current used default theme id
     *
     * @param context The context to get the SharedPreference
     * @return The stored default theme id
     */
    public static int getDefaultTheme(Context context) {
        return SharedPreferencesHelper.getInt(context, "zktheme", "pref_key_theme_id",
                DEFAULT_THEME_ID);
    }

    /**
     * Reset the default theme
     *
     * @param context The context to get the SharedPreference
     */
    public static void resetDefaultTheme(Context context) {
        setDefaultTheme(context, DEFAULT_THEME_ID);
    }

    /**
     * Before super.onCreate(), must init the current theme by the stored theme id in preference.
     * If not initialize the theme, the changing of the theme setting will not take effect!
     */
    protected void initTheme() {
        // An unknown stored id is kept as is. It still equals the stored value, so onResume()
        // neither recreates nor switches to full screen.
        mCurrentThemeId = getDefaultTheme();
        switch (mCurrentThemeId) {
            case THEME_NO_ACTION_BAR:
                setTheme(R.style.ZKTheme_NoActionBar);
                break;
            case THEME_NO_ACTION_BAR_FULL_SCREEN:
                setTheme(R.style.ZKTheme_NoActionBar_FullScreen);
                break;
            default:
                setTheme(R.style.ZKTheme_NoActionBar);
                break;
        }
    }

    /**
     * Check if the theme is changed or not
     *
     * @return Return {@code true} if the theme is changed
     */
    public boolean isThemeChanged() {
        return mCurrentThemeId != getDefaultTheme();
    }

    /**
     * Event handler of the theme changing
     */
    protected void onThemeChanged() {

    }

    /**
     * If need to re-create this activity when the current theme is changed or not.
     *
     * @return {@code true} if re-creating the page is necessary
     */
    public boolean isRecreatedNeeded() {
        return true;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Title changes on the activity, including those made from fragments, are forwarded to the
        // toolbar.
        setToolbarTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Update the task id after resumed
        mTaskId = getTaskId();

        final int defaultTheme = getDefaultTheme();
        // Catches a theme stored by another screen while this one was in the background.
        if (mCurrentThemeId != defaultTheme) {
            mHandler.sendEmptyMessageDelayed(EVENT_RECREATE, 10);
        } else if (mCurrentThemeId == THEME_NO_ACTION_BAR_FULL_SCREEN) {
            // Toggle full screen
            mHandler.sendEmptyMessageDelayed(EVENT_TOGGLE_FULL_SCREEN, 10);
        }
    }

    private void setKeyboardVisibilityListener() {
        // Only adjust the layout under full screen theme
        if (mCurrentThemeId != THEME_NO_ACTION_BAR_FULL_SCREEN) return;

        try {
            // Add system window listener to adjust layout according to the measured display metrics when system
            // window like input method is on
            final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        final View rootView = activityRootView.getRootView();
                        final Rect r = new Rect();
                        //r will be populated with the coordinates of the area that is still visible.
                        rootView.getWindowVisibleDisplayFrame(r);

                        final DisplayMetrics displayMetrics = rootView.getResources().getDisplayMetrics();
                        //if more than 100dp are covered, it's probably a keyboard
                        final float density = displayMetrics.density;
                        if (rootView.getBottom() - r.bottom > 100 * density) {
                            if (!mKeyboardShown && !mHandler.hasMessages(EVENT_TOGGLE_FULL_SCREEN)) {
                                mHandler.sendEmptyMessageDelayed(EVENT_TOGGLE_FULL_SCREEN, 10);
                            }
                            mKeyboardShown = true;
                        } else if (mKeyboardShown) {
                            mKeyboardShown = false;
                        }
                    } catch (Exception e) {
                        // Ignored
                    }
                }
            });
        } catch (Exception e) {
            // Ignored
        }
    }

    @Override
    public void onDestroy() {
        if (isSelfStoppingSupported())
            unregisterReceiver(mExitReceiver);

        // Clear all unprocessed messages
        mHandler.removeMessages(EVENT_RECREATE);
        mHandler.removeMessages(EVENT_TOGGLE_FULL_SCREEN);

        super.onDestroy();
    }


    private Toolbar mToolbar;

    private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The check avoids a second finish() when the broadcast arrives while the activity is
            // already finishing.
            if (!isFinishing()) finish();
        }
    };

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);

            final Intent intent = getIntent();
            // The launcher category string is used as an extra key. Callers that want the logo
            // instead of the back button must put an extra under that name.
            if (intent != null && intent.hasExtra(Intent.CATEGORY_LAUNCHER)) {
                showLogo();
            } else {
                showNavigationIcon();
            }
        }
    }

    protected void setToolbarTitle(CharSequence title) {
        if (mToolbar != null) {
            //noinspection ConstantConditions
            TextView view = (TextView) mToolbar.findViewById(R.id.toolbar_title);
            if (view != null) {
                // The built-in title is hidden so that only the custom title view shows. The
                // action bar exists because initToolbar() set it whenever mToolbar is non-null.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                view.setText(title);
            } else {
                mToolbar.setTitle(title);
            }
        }
    }

    protected void setToolbarBackgroundColor(int color) {
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(color);
        }
    }

    protected void setToolbarTitleColor(int color) {
        if (mToolbar != null) {
            //noinspection ConstantConditions
            final TextView view = (TextView) mToolbar.findViewById(R.id.toolbar_title);
            if (view != null) {
                view.setTextColor(color);
            }
        }
    }

    public void showLogo() {
        // The logo is shown only in landscape. In portrait, launcher entries show neither logo nor
        // back button.
        if (mToolbar != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mToolbar.setLogo(R.mipmap.ic_logo_default);
        }
    }

    public void showNavigationIcon() {
        if (mToolbar != null) {
            final View view = mToolbar.findViewById(R.id.toolbar_navigation);
            if (view != null) {
                // Widens the tap area of the back button, which is usually small.
                expandViewTouchDelegate(view, 8, 8, 8, 8);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back handling goes through onBackPressed() so subclasses can intercept
                        // it.
                        onBackPressed();
                    }
                });
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideNavigationIcon() {
        if (mToolbar != null) {
            final View backView = mToolbar.findViewById(R.id.toolbar_navigation);
            if (backView != null) {
                backView.setVisibility(View.GONE);
            }
        }
    }

    public static void setOptionalIconsVisible(Menu menu) {
        ViewHelper.setOptionalIconsVisible(menu);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Show the icons of the optional menu items
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Icons are switched on before the framework prepares the menu.
        setOptionalIconsVisible(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request permission.
     *
     * @param activity    The activity requesting the permission
     * @param permission  The requested permission
     * @param requestCode The request code passed to the result callback
     */
    public void requestPermission(Activity activity, String permission, int requestCode) {
        // Checks and requests for the given activity, not necessarily this one. Nothing happens if
        // the permission is already granted.
        if (ContextCompat.checkSelfPermission(activity,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    permission)) {

                // No request while an explanation should be shown

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(activity,
                        new String[]{permission},
                        requestCode);
            }
        }
    }

    /**
     * Only reports the current grant state and never prompts.
     */
    public boolean checkPermission(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context,
                permission)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Expand the touch responsive area of the view.
     *
     * @param view   The view to expand
     * @param top    The first expansion value
     * @param bottom The second expansion value
     * @param left   The third expansion value
     * @param right  The fourth expansion value
     */
    private void expandViewTouchDelegate(final View view, final int top,
                                         final int bottom, final int left, final int right) {
        ViewHelper.expandViewTouchDelegate(view, top, bottom, left, right);
    }

}
