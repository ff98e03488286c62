/*
 * Shows a full-screen standby dialog that ignores touch and focus, in one of two modes read from
 * its arguments: a screensaver showing one of three random images, or an advertisement slideshow.
 * In advertisement mode, onResume lists the files of SettingManager.ADVERTISE_DIRECTORY on a
 * one-off background thread. It then switches panels on the UI thread, pauses the clock and hands
 * the list to the MediaFlipView through mFlipView. Both dismiss paths cancel that loader and stop
 * the slideshow. If the fragment has no activity, they record the request in shouldDismiss and
 * allowStateLoss so that onStart can finish it.
 */
package com.quanetia.android.module.workbench.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanetia.android.app.bioid.R;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.gui.widget.SimpleTextClock;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.workbench.media.FlipViewInterface;
import com.quanetia.android.module.workbench.media.MediaFlipView;
import com.quanetia.android.util.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public final class StandbyFragment extends DialogFragment {

    /**
     * Only STANDBY_SCREENSAVER is tested in onResume. Any other stored value, STANDBY_NONE
     * included, takes the advertisement path.
     */
    public static final int STANDBY_NONE = -1;
    public static final int STANDBY_SCREENSAVER = 0;
    public static final int STANDBY_ADVERTISEMENT = 1;

    private static final String EXTRA_KEY_STANDBY_MODE = "extra_key_standbyMode";
    private static final String EXTRA_KEY_IMAGE_DISPLAY_INTERVAL = "extra_key_imageDisplayInterval";

    private static final int DEFAULT_INTERVAL = 5000;

    // widgets
    @BindView(R.id.screensaver_panel)
    View mScreenSaverPanel;
    @BindView(R.id.iv_screensaver)
    ImageView mScreenSaverView;
    @BindView(R.id.advertise_panel)
    MediaFlipView mAdvertisePanel;
    @BindView(R.id.clock_view)
    SimpleTextClock mClockView;

    // views
    private FlipViewInterface mFlipView;

    // others
    private boolean allowStateLoss = false;
    /**
     * Holds a dismiss requested while no activity was attached. onStart replays it with the
     * variant named by allowStateLoss.
     */
    private boolean shouldDismiss = false;
    /**
     * Doubles as the cancel signal: the dismiss methods set it to null, and the loader checks it
     * after listing files.
     */
    private Future<?> mAdvertiseLoader;
    /**
     * Filled on the loader thread and then read by the flip view on the UI thread.
     */
    private List<String> mAdvertiseList = new ArrayList<>();


    /**
     * Display time per image, passed to mFlipView.start. onCreate overwrites it whenever arguments
     * exist.
     */
    private int mAdvertiseImageDisplayInterval = 5000;
    private int mStandbyMode = STANDBY_SCREENSAVER;

    public static StandbyFragment newInstance(Bundle args) {
        StandbyFragment fragment = new StandbyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing until the loader has assigned mFlipView, or once the activity is gone. The call
     * is posted to the UI thread so that it can be made from any thread.
     */
    private void startAdvertising() {
        if (getActivity() == null) return;
        if (mFlipView == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFlipView.start(mAdvertiseList, mAdvertiseImageDisplayInterval);
            }
        });
    }

    private void stopAdvertising() {
        if (getActivity() == null) return;
        if (mFlipView == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFlipView.stop();
            }
        });
    }


    private void setScreensaverBackground() {
        // nextInt(3) yields 0, 1 or 2 with equal chance, and each value selects one of the three
        // drawables.
        int viewType = new Random().nextInt(3);
        if (viewType < 0 || viewType > 2) viewType = 0;
        switch (viewType) {
            case 0:
                mScreenSaverView.setImageResource(R.drawable.standby_default1);
                break;
            case 1:
                mScreenSaverView.setImageResource(R.drawable.standby_default2);
                break;
            default:
                mScreenSaverView.setImageResource(R.drawable.standby_default3);
                break;
        }
    }

    @Override
    public int getTheme() {
        return R.style.ZKDialog_Fullscreen_Translucent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            // With arguments present but keys absent, the interval falls back to DEFAULT_INTERVAL
            // and the mode to 0 (screensaver).
            mAdvertiseImageDisplayInterval = args.getInt(EXTRA_KEY_IMAGE_DISPLAY_INTERVAL, DEFAULT_INTERVAL);
            mStandbyMode = args.getInt(EXTRA_KEY_STANDBY_MODE);
        }
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.workbench_standby_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onStart() {
        // The flags are set before super.onStart shows the dialog. Touches then pass to the
        // windows beneath, and the dialog never takes input focus.
        this.getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        super.onStart();

        // Finishes a dismiss that was requested before an activity was available.
        if (shouldDismiss) {
            if (allowStateLoss) {
                dismissAllowingStateLoss();
            } else {
                dismiss();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (mStandbyMode == STANDBY_SCREENSAVER) {
            setScreensaverBackground();
            mScreenSaverPanel.setVisibility(View.VISIBLE);
            mAdvertisePanel.setVisibility(View.INVISIBLE);
            // Returning here means no loader is created, so mAdvertiseLoader stays null.
            return;
        }

        // load advertisement material
        ExecutorService executor = Executors.newSingleThreadExecutor();
        final FutureTask<Void> loader = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> advertiseFiles = new ArrayList<>();

                FileUtils.listFiles(new File(SettingManager.ADVERTISE_DIRECTORY), advertiseFiles,null);

                // A dismiss made during the listing nulls or cancels mAdvertiseLoader.
                // cancel(false) does not interrupt, so this check is what stops the task.
                if (mAdvertiseLoader == null || mAdvertiseLoader.isCancelled()) return;

                // With no files, the advertisement preference is reset to false and the dialog
                // closes from the UI thread, with state loss allowed.
                if (ListUtils.isEmpty(advertiseFiles)) {
                    SettingManager.getDefault().setProperty(getContext(), "pref_key_advertisement_added", false);

                    Activity activity = getActivity();
                    if (activity == null) return;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissAllowingStateLoss();
                        }
                    });
                    return;
                }

                if (mAdvertiseList == null) mAdvertiseList = new ArrayList<>();

                mAdvertiseList.clear();
                mAdvertiseList.addAll(advertiseFiles);

                // mFlipView is assigned before startAdvertising, which otherwise returns early and
                // shows nothing.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mScreenSaverPanel.setVisibility(View.INVISIBLE);
                        mAdvertisePanel.setVisibility(View.VISIBLE);
                        mClockView.pause();

                        mFlipView = mAdvertisePanel;
                        startAdvertising();
                    }
                });
            }
        }, null);
        // Assigned before execute so that the check inside run sees this loader; if it were set
        // afterwards, the task could return before showing anything.
        mAdvertiseLoader = loader;
        executor.execute(loader);
        executor.shutdown();
    }

    @Override
    public void dismiss() {
        // Cancels only a task that is still running. Nulling the field then makes the task's own
        // check end it even if it already passed the cancel point.
        if (mAdvertiseLoader != null && !mAdvertiseLoader.isDone()) {
            mAdvertiseLoader.cancel(false);
        }
        mAdvertiseLoader = null;

        // stop advertising
        stopAdvertising();

        // Without an activity, the request is stored instead of calling super, and onStart
        // performs it with a normal dismiss.
        if (getActivity() != null) {
            shouldDismiss = false;
            super.dismiss();
        } else {
            shouldDismiss = true;
            allowStateLoss = false;
        }

    }

    @Override
    public void dismissAllowingStateLoss() {
        if (mAdvertiseLoader != null && !mAdvertiseLoader.isDone()) {
            mAdvertiseLoader.cancel(false);
        }
        mAdvertiseLoader = null;

        // stop advertising
        stopAdvertising();

        // Same as dismiss, except that a deferred request is replayed with
        // dismissAllowingStateLoss.
        if (getActivity() != null) {
            shouldDismiss = false;
            super.dismissAllowingStateLoss();
        } else {
            shouldDismiss = true;
            allowStateLoss = true;
        }
    }

    @Override
    public void onDestroyView() {
        // Acts only for a retained instance, which onCreate turns off with
        // setRetainInstance(false).
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Replaces the argument bundle. The values take effect only if this runs before onCreate reads
     * them.
     */
    public void assignArgs(int standbyMode, int imageDisplayInterval) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_KEY_STANDBY_MODE, standbyMode);
        args.putInt(EXTRA_KEY_IMAGE_DISPLAY_INTERVAL, imageDisplayInterval);
        this.setArguments(args);
    }
}
