/*
 * Cycles through a list of local media file paths, showing one at a time in a FrameLayout that
 * stacks an ImageView over a VideoView. start copies the list and calls showNext. showNext
 * advances a wrapping index and either plays a video or decodes a picture. A video's completion
 * listener calls showNext again, while a picture posts mFlipRunnable to run after the interval.
 * stop clears the running flag, the pending runnable, playback, the bitmap and the list, so a
 * later callback does nothing until start runs again.
 */
package com.quanetia.android.module.workbench.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows advertisement files one after another: a picture stays for the flip interval, a video
 * plays to its end before the next file.
 */
public class MediaFlipView extends FrameLayout implements FlipViewInterface {
    /**
     * Checked against the lower-cased path, so ".MP4" counts as a video. Any path without one of
     * these endings is decoded as a picture.
     */
    private static final String[] VIDEO_SUFFIXES = {".mp4", ".3gp", ".avi", ".mkv", ".mov", ".wmv", ".flv", ".rmvb"};

    private final ImageView mImageView;
    private final VideoView mVideoView;
    private final List<String> mMedias = new ArrayList<>();
    /**
     * Delay in milliseconds passed to postDelayed after a picture is shown or a video fails.
     */
    private int mFlipInterval;
    private int mIndex;
    private boolean mRunning;
    private Bitmap mBitmap;

    private final Runnable mFlipRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    public MediaFlipView(Context context) {
        this(context, null);
    }

    public MediaFlipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaFlipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showNext();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A failed video waits one flip interval and then moves on, so a broken file does
                // not stall the cycle.
                postDelayed(mFlipRunnable, mFlipInterval);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and advance a second time.
                return true;
            }
        });
    }

    @Override
    public boolean start(List<String> medias, int flipInterval) {
        // Stopping first makes a second start replace the old list instead of appending to it.
        // With a null or empty list, the view is left stopped and false is returned.
        stop();
        if (medias == null || medias.isEmpty()) {
            return false;
        }
        mMedias.addAll(medias);
        mFlipInterval = flipInterval;
        // Set to -1 so that the first showNext lands on index 0.
        mIndex = -1;
        mRunning = true;
        showNext();
        return true;
    }

    @Override
    public void stop() {
        mRunning = false;
        removeCallbacks(mFlipRunnable);
        mVideoView.stopPlayback();
        // The view drops its bitmap before the bitmap is recycled, so it never draws a recycled
        // bitmap.
        mImageView.setImageBitmap(null);
        recycleBitmap();
        mMedias.clear();
    }

    private void showNext() {
        // Guards against the completion listener and the posted runnable, both of which can fire
        // after stop.
        if (!mRunning || mMedias.isEmpty()) {
            return;
        }
        // Wraps around: with three items, index 2 becomes (2 + 1) % 3 = 0.
        mIndex = (mIndex + 1) % mMedias.size();
        String media = mMedias.get(mIndex);
        if (isVideo(media)) {
            mImageView.setVisibility(INVISIBLE);
            mVideoView.setVisibility(VISIBLE);
            // The path is opened as a local file. No runnable is posted here; the next item comes
            // only when the completion or error listener fires.
            mVideoView.setVideoURI(Uri.fromFile(new File(media)));
            mVideoView.start();
        } else {
            mVideoView.stopPlayback();
            mVideoView.setVisibility(INVISIBLE);
            Bitmap old = mBitmap;
            // decodeFile returns null for an unreadable file. The view is then blank, but the
            // delayed flip below still advances.
            mBitmap = BitmapFactory.decodeFile(media);
            mImageView.setImageBitmap(mBitmap);
            mImageView.setVisibility(VISIBLE);
            // The old bitmap is recycled only after the view already holds the new one.
            if (old != null && !old.isRecycled()) {
                old.recycle();
            }
            postDelayed(mFlipRunnable, mFlipInterval);
        }
    }

    private void recycleBitmap() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    private static boolean isVideo(String path) {
        // Locale.ROOT keeps the lower-casing independent of the device language.
        String name = path.toLowerCase(Locale.ROOT);
        for (String suffix : VIDEO_SUFFIXES) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
