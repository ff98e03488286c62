/*
 * Animates an ImageView through a numbered sequence of drawable frames and swaps between two child
 * banner views on a timer. The frame loop works like this: startGif resets the counter and calls
 * playGif, which posts mPlayRunnable; the runnable draws the current frame and calls playGif again
 * to advance and re-post, until stopGif clears mRunning. In the timer cycle, pauseBanner shows
 * banner_view1 and schedules a handler message, and that message makes resumeBanner bring back
 * banner_view3. The child views are assigned in onLayoutInflated, so it must run before the banner
 * methods. While mStateAlwaysVisible is set, pause, resume and hide return early.
 */
package com.quanetia.android.module.workbench.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.widget.WorkbenchEditText;

public class WorkbenchBannerView extends WorkbenchTimeoutView {
    /**
     * The handler treats any message as a resume request, so removing this id cancels a pending
     * resume.
     */
    private static final int EVENT_RESUME_BANNER = 81;
    private View mBannerView1;
    private View mBannerView2;
    private View mBannerView3;
    private ImageView mGifImageView;
    private String mPackageName;
    private Resources mResources;
    /**
     * With the defaults (offset 2, last 370), frames 0, 2, …, 370 are drawn, then the counter
     * wraps to 0. That is 186 frames at 130 ms each.
     */
    private int mCurrentFrameNo;
    private int mFrameOffset = 2;
    private int mFrameDuration = 130;
    private int mLastFrameNo = 370;
    private boolean mStateAlwaysVisible = false;
    private boolean mRunning = true;

    public WorkbenchBannerView(Context context) {
        super(context);
    }

    public WorkbenchBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the styled attributes; the other constructors keep the
        // field defaults 370, 2 and 130.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WorkbenchBannerView);
        if (null != typedArray) {
            mStateAlwaysVisible = typedArray.getBoolean(R.styleable.WorkbenchBannerView_banner_stateAlwaysVisible, false);
            mLastFrameNo = typedArray.getInt(R.styleable.WorkbenchBannerView_banner_lastFrameNo, 370);
            mFrameOffset = typedArray.getInt(R.styleable.WorkbenchBannerView_banner_frameOffset, 2);
            mFrameDuration = typedArray.getInt(R.styleable.WorkbenchBannerView_banner_frameDuration, 130);
            typedArray.recycle();
        }
    }

    public WorkbenchBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WorkbenchBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds a five-digit zero-padded drawable name, for example frame 12 gives
     * workbench_ic_banner_00012, and looks it up by name. The package name and Resources are
     * cached on the first call.
     */
    private int getFrameResIdByName(Context context, int frameNo) {
        if (null == mPackageName) {
            mPackageName = context.getPackageName();
        }
        if (null == mResources) {
            mResources = context.getResources();
        }

        return mResources.getIdentifier("workbench_ic_banner_" + String.format("%05d", frameNo), "drawable", mPackageName);
    }

    /**
     * Advances the counter before scheduling, so the frame the runnable draws is the one chosen
     * here. A value past mLastFrameNo resets to 0.
     */
    private void playGif() {
        if (mRunning && null != mGifImageView) {
            mCurrentFrameNo += mFrameOffset;
            if (mCurrentFrameNo > mLastFrameNo) {
                mCurrentFrameNo = 0;
            }
            mGifImageView.postDelayed(mPlayRunnable, mFrameDuration);
        }
    }

    private void startGif() {
        // Starting at minus the offset makes the first advance land on 0; with offset 2, -2
        // becomes 0.
        mCurrentFrameNo = 0 - mFrameOffset;

        mRunning = true;
        if (null != mGifImageView) {
            // Dropping any queued runnable keeps a restart from running two post chains at once,
            // which would double the frame rate.
            mGifImageView.removeCallbacks(mPlayRunnable);
        }
        playGif();
    }

    private void stopGif() {
        mRunning = false;
        if (null != mGifImageView) {
            mGifImageView.removeCallbacks(mPlayRunnable);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.workbench_layout_banner;
    }

    @Override
    public void onLayoutInflated() {
        mBannerView1 = findViewById(R.id.banner_view1);
        mBannerView2 = findViewById(R.id.banner_view2);
        mBannerView3 = findViewById(R.id.banner_view3);

        mGifImageView = (ImageView) findViewById(R.id.gif_view);
        mGifImageView.setImageResource(getFrameResIdByName(getContext(), 0));
    }

    @Override
    public void onPrepareShow() {

    }

    @Override
    public void onShown() {

    }

    @Override
    public void onPrepareHide() {

    }

    @Override
    public void onHidden() {

    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels queued frame posts before the view leaves the window.
        stopGif();
        super.onDetachedFromWindow();
    }

    @Override
    public void show() {
        // Pauses only on a real visibility change, so repeated show calls do not restart the
        // 15-second timer.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            pauseBanner();
        }
    }

    @Override
    public void hide() {
        if (mStateAlwaysVisible) {
            return;
        }
        // A hidden banner must not swap views later, so the pending resume is cancelled.
        mHandler.removeMessages(EVENT_RESUME_BANNER);
        if (getVisibility() != View.INVISIBLE) {
            setVisibility(View.INVISIBLE);
        }
    }

    public void initBanner() {
        startBanner();
    }

    public void startBanner() {
        startGif();
        // isShown is also false when an ancestor is hidden, but only this view's own visibility is
        // set here.
        if (!isShown()) {
            setVisibility(View.VISIBLE);
        }
    }

    public void stopBanner() {
        stopGif();
    }

    public void releaseBanner() {
        stopGif();
    }

    public void pauseBanner() {
        if (mStateAlwaysVisible) {
            return;
        }
        // Uses views assigned in onLayoutInflated.
        mBannerView1.setVisibility(View.VISIBLE);
        mBannerView3.setVisibility(View.INVISIBLE);
        mHandler.removeMessages(EVENT_RESUME_BANNER);
        // Resume fires 15000 ms after the latest pause; the earlier removal keeps only one timer
        // pending.
        mHandler.sendEmptyMessageDelayed(EVENT_RESUME_BANNER, 15000L);

    }

    public void resumeBanner() {
        if (mStateAlwaysVisible) {
            return;
        }

        mHandler.removeMessages(EVENT_RESUME_BANNER);

        // When the view is not on screen, nothing is swapped and no retry is scheduled, so the
        // banner stays in the paused state.
        if (this.isShown()) {
            mBannerView1.setVisibility(View.INVISIBLE);
            mBannerView3.setVisibility(View.VISIBLE);
        }
    }

    public boolean isBannerShown() {
        if (mStateAlwaysVisible) {
            return true;
        }
        // Shown means banner_view3 is visible and banner_view1 is invisible.
        return mBannerView3.getVisibility() == View.VISIBLE && mBannerView1.getVisibility() == View.INVISIBLE;
    }

    public boolean isStateAlwaysVisible() {
        return mStateAlwaysVisible;
    }

    public void setStateAlwaysVisible(boolean statusAlwaysVisible) {
        mStateAlwaysVisible = statusAlwaysVisible;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            resumeBanner();
        }
    };

    @Override
    public int getInactivityTimeout() {
        // This view never times out from inactivity.
        return InactivityTimeoutHandler.NEVER_TIMEOUT;
    }

    @Override
    public boolean validateEditor(WorkbenchEditText editor, String text) {
        return true;
    }

    @Override
    public String validateEditorAsync(WorkbenchEditText editor, String text) {
        return null;
    }

    @Override
    public void onEditorError(WorkbenchEditText editor, boolean async, String errorMessage) {

    }

    private Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // Once mRunning is cleared, the runnable neither draws nor re-posts, which ends the
            // chain.
            if (!mRunning) {
                return;
            }

            mGifImageView.setImageResource(getFrameResIdByName(getContext(), mCurrentFrameNo));
            playGif();
        }
    };
}
