/*
 * Hosts a camera preview in a TextureView and keeps the camera alive, with a graphics overlay on
 * top for face boxes, a snapshot and a pilot frame. Opening, closing and resetting the camera run
 * as messages on a camera HandlerThread that calls into a CameraCallback. These messages are
 * triggered either by the surface appearing and going away or by start() and stop(), depending on
 * mOpenWhileSurfaceViewAvailable. Once the camera is open, preview frames reported through
 * onPreviewFrameAvailable keep re-arming a watchdog on a second HandlerThread. If frames stop, the
 * watchdog queues a reset, and if reopening fails a dialog counts down to a reboot broadcast.
 * configureTransform center-crops the preview into the view and stores the scale and offset that
 * map face coordinates from preview space into view space.
 */
package com.quanetia.android.gui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quanetia.android.biometric.recognizer.LiveFace;
import com.quanetia.android.gui.R;
import com.quanetia.android.gui.dialog.ZKAlertDialog;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.util.Size;
import com.quanetia.android.util.ThreadHelper;

import java.util.concurrent.atomic.AtomicLong;

public class CameraView extends FrameLayout implements TextureView.SurfaceTextureListener, OnPreviewFrameAvailableListener {
    private static final String TAG = CameraView.class.getSimpleName();
    /**
     * Delay in milliseconds before the frame watchdog fires. It is longer than
     * CHECK_FRAME_AVAILABLE_INTERVAL, so the throttled re-arming in onPreviewFrameAvailable can
     * push it back before it expires.
     */
    private static final int CHECK_CAMERA_DIED_DELAY = 8 * 1000;
    /**
     * Pause passed to ThreadHelper.sleep after releasing the camera and between failed reopen
     * attempts in the reset path.
     */
    private static final int RESET_CAMERA_DELAY = 3 * 1000;
    private static final boolean REBOOT_DEVICE_IF_CAMERA_DIED = true;

    /**
     * What values for mCameraHandler only. The frame handler's ids below reuse 0 and 1, which is
     * harmless because each Handler only sees its own queue.
     */
    private static final int MESSAGE_OPEN_CAMERA = 1;
    private static final int MESSAGE_CLOSE_CAMERA = 2;
    private static final int MESSAGE_RESET_CAMERA = 3;

    private GraphicOverlay mGraphicOverlay;
    private FaceGraphic mFaceGraphic;
    private SnapshotGraphic mSnapshotGraphic;
    private PilotGraphic mPilotGraphic;
    private Handler mCameraHandler;
    private HandlerThread mCameraHandlerThread;
    private TextureView mTextureView;
    private CameraCallback mCallback;
    /**
     * Preview rectangle in view coordinates, inset by 16 pixels. It is null until
     * configureTransform runs and again after detach; while null, isFaceInDetectionArea accepts
     * every face.
     */
    private Rect mFaceDetectionArea;
    /**
     * Scale and offset from preview pixels to view pixels, set by configureTransform and applied
     * by transformFaceBounds and transformFacePosition.
     */
    private float mOverlayScaleX = 1;
    private float mOverlayScaleY = 1;
    private float mOverlayOffsetX;
    private float mOverlayOffsetY;
    private boolean mPilotEnabled = true;
    /**
     * When true, the surface-texture callbacks open and close the camera. When false, only
     * start(), stop() and the manual-mode branch of onSurfaceTextureAvailable do.
     */
    private boolean mOpenWhileSurfaceViewAvailable = true;
    /**
     * Written on the camera thread and read on the UI thread, hence volatile.
     */
    private volatile boolean mCameraOpened = false;
    /**
     * Set when the surface texture is destroyed and cleared when a new one is available, so
     * onSurfaceTextureAvailable can tell a re-created surface from the first one.
     */
    private volatile boolean mTextureSurfaceReleased = false;
    /**
     * Set whenever a close is requested. While set, frames do not re-arm the watchdog and the
     * watchdog does not queue a reset.
     */
    private boolean mCameraCancelled;
    private static final boolean CHECK_FRAME_AVAILABLE_ENABLED = true;
    /**
     * Minimum gap between two watchdog re-arms, in the units of the frame timestamp.
     */
    private static final int CHECK_FRAME_AVAILABLE_INTERVAL = 5 * 1000;
    private static final int MESSAGE_CHECK_CAMERA_DIED = 0;
    private static final int MESSAGE_REBOOT_DEVICE = 1;
    /**
     * Length of the reboot countdown; the dialog's positive button shows how many steps remain.
     */
    private static final int REBOOT_DEVICE_DELAY_SECONDS = 10;
    private Handler mFrameHandler;
    private HandlerThread mFrameHandlerThread;
    private ZKAlertDialog mAlertDialog;
    private View mLoadingView;
    /**
     * Timestamp of the last frame that re-armed the watchdog. A value of 0 means none yet, so the
     * next frame always re-arms.
     */
    private AtomicLong mLastCheckFrameAvailableTimestamp = new AtomicLong(0);
    /**
     * Compared against CameraCallback.getPilotPosition in configureTransform; only
     * PILOT_POSITION_BOTTOM changes the layout.
     */
    public static final int PILOT_POSITION_CENTER = 0;
    public static final int PILOT_POSITION_TOP = 1;
    public static final int PILOT_POSITION_BOTTOM = 2;

    /**
     * Supplied by the owner through setCallback. Its methods run on the camera thread during open,
     * close and reset, and on whichever thread calls configureTransform.
     */
    public interface CameraCallback {
        /**
         * Returns true when the camera source started on the given surface. The resetting flag is
         * true only when called from the reset path.
         */
        boolean onCameraSourceCreate(SurfaceTexture previewSurfaceTexture, int previewWidth, int previewHeight, boolean resetting);

        void onCameraSourceRelease();

        Size getCameraSourcePreviewSize();

        int getCameraFacing();

        boolean isTextureFlipMirrorNeeded();

        int getPilotPosition();

        /**
         * CameraView registers itself after a successful open and passes null before each release,
         * so it stops getting frame reports before the source is released.
         */
        void setOnFrameAvailableListener(OnPreviewFrameAvailableListener l);
    }

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View container = View.inflate(context, R.layout.layout_camera_view, this);
        mTextureView = container.findViewById(R.id.texture_view);
        // Not opaque, so whatever lies beneath shows through until the preview draws.
        mTextureView.setOpaque(false);
        mTextureView.setPivotX(0);
        mTextureView.setPivotY(0);
        // The view handles its own surface creation, resize and destruction, and these events
        // drive camera open, transform and close.
        mTextureView.setSurfaceTextureListener(this);
        mGraphicOverlay = container.findViewById(R.id.graphic_overlay);
        mLoadingView = container.findViewById(R.id.loading_view);
    }

    /**
     * True between showResettingView and hideResettingView. It also stops onPreviewFrameAvailable
     * from re-arming the watchdog during a reset.
     */
    private boolean mResettingCamera = false;

    /**
     * Called on the camera thread, so the toast is posted to the UI thread.
     */
    private void showResettingView() {
        mResettingCamera = true;
        if (getContext() != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showIndeterminate(getContext(), R.string.camera_abnormal, R.string.camera_abnormal_reset_hint);
                }
            });
        }
    }

    private void hideResettingView() {
        // Returns early unless a reset set the flag, so a normal open never calls
        // ToastUtils.cancel.
        if (!mResettingCamera) {
            return;
        }
        mResettingCamera = false;
        if (getContext() != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.cancel();
                }
            });
        }
    }

    private void hideLoadingView() {
        if (getContext() != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    mLoadingView.setVisibility(GONE);
                }
            });
        }
    }

    private void rebootDevice() {
        if (getContext() != null) {
            getContext().sendBroadcast(new Intent("com.quanetia.android.core.action.REBOOT_DEVICE"));
        }
    }

    /**
     * Builds and shows the dialog on the UI thread, then starts the countdown. The first
     * MESSAGE_REBOOT_DEVICE arrives after 1000 ms with arg1 0, and the frame handler re-sends it
     * each second with the count raised by one. Example: counts 0 to 10 arrive at about 1 s to 11
     * s, the button shows 10 down to 0, and count 10 sends the reboot broadcast.
     */
    private void showRebootDeviceDialog() {
        if (getContext() != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    mAlertDialog = new ZKAlertDialog(getContext()).Builder()
                            .setTitle(R.string.prompt).setMessage(R.string.camera_died_reboot_device_hint)
                            .setCanceledOnTouchOutside(false).setCancelable(false)
                            .setPositiveButton(getContext().getString(R.string.camera_reboot_device_button_format,
                                    String.valueOf(REBOOT_DEVICE_DELAY_SECONDS)), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rebootDevice();
                                }
                            }).setNegativeButton(R.string.cancel, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancel stops the countdown by dropping the pending tick, so
                                    // rebootDevice is not reached.
                                    if (mFrameHandler != null) {
                                        mFrameHandler.removeMessages(MESSAGE_REBOOT_DEVICE);
                                    }
                                }
                            });
                    mAlertDialog.show();
                    if (mFrameHandler != null) {
                        mFrameHandler.sendEmptyMessageDelayed(MESSAGE_REBOOT_DEVICE, 1000);
                    }
                }
            });
        }
    }

    /**
     * Runs on the frame thread and posts the text change to the UI thread. It is skipped once the
     * dialog is gone or hidden.
     */
    private void updateRebootDeviceDialog(int counter) {
        if (mAlertDialog == null || !mAlertDialog.isShown()) {
            return;
        }
        if (getContext() != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    mAlertDialog.updatePositiveButtonText(getContext().getString(R.string.camera_reboot_device_button_format,
                            String.valueOf(REBOOT_DEVICE_DELAY_SECONDS - counter)));
                }
            });
        }
    }

    private void dismissRebootDeviceDialog() {
        // The pending tick is removed first so the countdown stops along with the dialog.
        if (mFrameHandler != null && mFrameHandler.hasMessages(MESSAGE_REBOOT_DEVICE)) {
            mFrameHandler.removeMessages(MESSAGE_REBOOT_DEVICE);
        }
        if (mAlertDialog == null) {
            return;
        }
        mAlertDialog.dismiss();
        mAlertDialog = null;
    }

    /**
     * Creates the looper thread that serializes every open, close and reset, so one camera
     * operation finishes before the next starts. The blocking sleeps below therefore run here, not
     * on the UI thread.
     */
    private void startCameraHandler() {
        mCameraHandlerThread = new HandlerThread("CoreServiceHandlerThread");
        mCameraHandlerThread.start();
        mCameraHandler = new Handler(mCameraHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_OPEN_CAMERA:
                        if (mCallback == null) {
                            return;
                        }
                        // Waits for the surface. The counter is checked after each sleep, from 20
                        // down to 0, so the open gives up silently after 21 sleeps of 500.
                        int retryCount = 20;
                        while (!mTextureView.isAvailable()) {
                            ThreadHelper.sleep(500);
                            if (retryCount-- <= 0) {
                                return;
                            }
                        }
                        int previewWidth = mTextureView.getWidth();
                        int previewHeight = mTextureView.getHeight();
                        boolean cameraResult = mCallback.onCameraSourceCreate(mTextureView.getSurfaceTexture(), previewWidth, previewHeight, false);
                        // mCallback is checked again because onDetachedFromWindow can clear it
                        // while onCameraSourceCreate runs on this thread.
                        if (mCallback != null && cameraResult) {
                            Size cameraPreviewSize = mCallback.getCameraSourcePreviewSize();
                            if (cameraPreviewSize != null) {
                                int width = mTextureView.getWidth();
                                int height = mTextureView.getHeight();
                                configureTransform(width, height);
                            }
                            hideLoadingView();
                            hideResettingView();
                            mCameraOpened = true;
                            // Clearing the timestamp makes the first frame after opening re-arm
                            // the watchdog. Registering the listener last means frames only start
                            // the watchdog once the state above is set.
                            mLastCheckFrameAvailableTimestamp.set(0);
                            mCallback.setOnFrameAvailableListener(CameraView.this);
                        }
                        break;
                    case MESSAGE_CLOSE_CAMERA:
                        if (mCallback != null) {
                            // The listener is removed before release so a frame arriving during
                            // release cannot re-arm the watchdog.
                            mCallback.setOnFrameAvailableListener(null);
                            mCallback.onCameraSourceRelease();
                            mCameraOpened = false;
                        }
                        break;
                    case MESSAGE_RESET_CAMERA:
                        if (mCallback == null) {
                            break;
                        }
                        // Releases the camera, pauses, then tries to reopen while the surface
                        // exists; the toast stays up until a reopen succeeds or fails.
                        showResettingView();
                        mCallback.setOnFrameAvailableListener(null);
                        mCallback.onCameraSourceRelease();
                        mCameraOpened = false;
                        ThreadHelper.sleep(RESET_CAMERA_DELAY);
                        // Allows up to four attempts. Trace: the first three failures sleep and
                        // leave retries at 3, 2 and 1. The fourth failure skips the sleep, drops
                        // retries to 0 and falls through to the reboot prompt.
                        int retries = 4;
                        // If the surface goes away, the loop exits with no prompt and the camera
                        // stays closed.
                        while (mTextureView.isAvailable()) {
                            int previewWidth2 = mTextureView.getWidth();
                            int previewHeight2 = mTextureView.getHeight();
                            cameraResult = mCallback.onCameraSourceCreate(mTextureView.getSurfaceTexture(), previewWidth2, previewHeight2, true);
                            if (mCallback != null && cameraResult) {
                                Size cameraPreviewSize = mCallback.getCameraSourcePreviewSize();
                                if (cameraPreviewSize != null) {
                                    int width = mTextureView.getWidth();
                                    int height = mTextureView.getHeight();
                                    configureTransform(width, height);
                                }
                                hideLoadingView();
                                hideResettingView();
                                mCameraOpened = true;
                                mLastCheckFrameAvailableTimestamp.set(0);
                                mCallback.setOnFrameAvailableListener(CameraView.this);
                            } else {
                                if (retries > 1) {
                                    ThreadHelper.sleep(RESET_CAMERA_DELAY);
                                }
                                if (--retries > 0) {
                                    continue;
                                }
                            }
                            // Only prompt for a reboot when the surface is still there but the camera could not be reopened
                            if (!mCameraOpened) {
                                hideResettingView();
                                if (REBOOT_DEVICE_IF_CAMERA_DIED) {
                                    showRebootDeviceDialog();
                                }
                            }
                            break;
                        }
                        break;
                }
            }
        };
    }

    /**
     * Marks the camera cancelled, then waits up to ten 300 steps for a queued close to be handled.
     * Quitting the looper afterwards drops any messages still queued, and the join waits at most
     * 3000 ms.
     */
    private void stopCameraHandler() {
        mCameraCancelled = true;
        int retryCount = 10;
        while (retryCount-- > 0 && mCameraHandler.hasMessages(MESSAGE_CLOSE_CAMERA)) {
            ThreadHelper.sleep(300);
        }
        if (mCameraHandler != null) {
            mCameraHandler.getLooper().quit();
            mCameraHandler = null;
        }
        if (mCameraHandlerThread != null) {
            mCameraHandlerThread.quitSafely();
            try {
                mCameraHandlerThread.join(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mCameraHandlerThread = null;
        }
    }

    /**
     * Idempotent: a second call keeps the existing thread. This thread owns the frame watchdog and
     * the reboot countdown.
     */
    private void startFrameHandler() {
        if (mFrameHandlerThread != null) {
            return;
        }
        mFrameHandlerThread = new HandlerThread("FrameHandlerThread");
        mFrameHandlerThread.start();
        mFrameHandler = new Handler(mFrameHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_CHECK_CAMERA_DIED:
                        // Queues a reset only when no open, close or reset is already pending, no
                        // close was requested and the surface still exists. This way, a frame gap
                        // during a normal open or close does not trigger a reset.
                        if (mCameraHandler != null && !mCameraHandler.hasMessages(MESSAGE_RESET_CAMERA)
                                && !mCameraHandler.hasMessages(MESSAGE_OPEN_CAMERA)
                                && !mCameraHandler.hasMessages(MESSAGE_CLOSE_CAMERA)
                                && !mCameraCancelled && mTextureView.isAvailable()) {
                            mCameraHandler.sendEmptyMessage(MESSAGE_RESET_CAMERA);
                        }
                        break;
                    case MESSAGE_REBOOT_DEVICE:
                        // arg1 carries the number of elapsed steps; sendEmptyMessageDelayed in
                        // showRebootDeviceDialog starts it at 0.
                        int counter = msg.arg1;
                        updateRebootDeviceDialog(counter);
                        if (counter >= REBOOT_DEVICE_DELAY_SECONDS) {
                            rebootDevice();
                        } else {
                            mFrameHandler.sendMessageDelayed(mFrameHandler.obtainMessage(MESSAGE_REBOOT_DEVICE, counter + 1, 0), 1000);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Quitting the looper drops a pending watchdog check or countdown tick; the thread is given
     * only a short join.
     */
    private void stopFrameHandler() {
        if (mFrameHandler != null) {
            mFrameHandler.getLooper().quit();
            mFrameHandler = null;
        }

        if (mFrameHandlerThread != null) {
            mFrameHandlerThread.quitSafely();
            try {
                mFrameHandlerThread.join(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mFrameHandlerThread = null;
        }
    }

    /**
     * Copies the overlay's margins into new FrameLayout params with the surface size and measures
     * the overlay exactly. The overlay then covers the texture's area even before the next layout
     * pass.
     */
    private void resizeGraphicOverlay(int width, int height) {
        ViewGroup.MarginLayoutParams oldMarginLayoutParams = new ViewGroup.MarginLayoutParams(mGraphicOverlay.getLayoutParams());
        FrameLayout.LayoutParams layoutParams = new LayoutParams(oldMarginLayoutParams);
        layoutParams.width = width;
        layoutParams.height = height;
        mGraphicOverlay.setLayoutParams(layoutParams);
        mGraphicOverlay.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Center-crop: scaleRatio is the larger axis ratio so the preview fills the view, and the
     * overflow is split evenly as a negative offset. Example: view 1080x1920 and preview 640x480
     * give scaleX 1.6875 and scaleY 4.0, so the ratio is 4 and the scaled size 2560x1920. That
     * makes offsetX (1080-2560)/2 = -740 and offsetY 0. Nothing changes when there is no callback
     * or preview size.
     */
    private void configureTransform(final int aWidth, final int aHeight) {
        if (mCallback == null) {
            return;
        }
        final Size cameraPreviewSize = mCallback.getCameraSourcePreviewSize();
        if (cameraPreviewSize == null) {
            return;
        }
        final int width = cameraPreviewSize.getWidth();
        final int height = cameraPreviewSize.getHeight();
        float scaleX = aWidth * 1.0f / width;
        float scaleY = aHeight * 1.0f / height;
        float scaleRatio = Math.max(scaleX, scaleY);
        float offsetX = (aWidth - (width * scaleRatio)) / 2;
        float offsetY = (aHeight - (height * scaleRatio)) / 2;
        float scaledWidth = width * scaleRatio;
        float scaledHeight = height * scaleRatio;
        // TextureView stretches the buffer to the view size. Mapping the view corners onto the
        // scaled size and then translating leaves the buffer scaled uniformly by scaleRatio and
        // centered.
        float[] mirrorPoints = new float[8];
        mirrorPoints[0] = 0;
        mirrorPoints[1] = 0;
        mirrorPoints[2] = aWidth;
        mirrorPoints[3] = 0;
        mirrorPoints[4] = 0;
        mirrorPoints[5] = aHeight;
        mirrorPoints[6] = aWidth;
        mirrorPoints[7] = aHeight;
        float[] scalePoints = new float[8];
        scalePoints[0] = 0;
        scalePoints[1] = 0;
        scalePoints[2] = scaledWidth;
        scalePoints[3] = 0;
        scalePoints[4] = 0;
        scalePoints[5] = scaledHeight;
        scalePoints[6] = scaledWidth;
        scalePoints[7] = scaledHeight;
        Log.i(TAG, "Surface size:" + aWidth + "," + aHeight);
        Log.i(TAG, "Scale ration:" + scaleX + "," + scaleY);
        Log.i(TAG, "Translate offset:" + offsetX + "," + offsetY + "," + scaledWidth + "," + scaledHeight + "," + width + "," + height);
        final Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setPolyToPoly(mirrorPoints, 0, scalePoints, 0, 4);
        matrix.postTranslate(offsetX, offsetY);
        if (mCallback.isTextureFlipMirrorNeeded()) {
            // Mirrors horizontally about the view's center line; aWidth / 2 is integer division.
            matrix.postScale(-1f, 1f, aWidth / 2, 0f);
        }
        // setTransform is posted because this method also runs on the camera thread.
        mTextureView.post(new Runnable() {
            @Override
            public void run() {
                mTextureView.setTransform(matrix);
            }
        });
        // Uses a 16-pixel inset inside the scaled preview rectangle, in view coordinates like the
        // transformed face bounds.
        mFaceDetectionArea = new Rect((int) (offsetX + 16), (int) (offsetY + 16), (int) (offsetX + scaledWidth - 16), (int) (offsetY + scaledHeight - 16));
        // Both axes use the same ratio. With the example above, a preview x of 200 maps to 200*4 -
        // 740 = 60 in the view.
        mOverlayScaleX = scaleRatio;
        mOverlayScaleY = scaleRatio;
        mOverlayOffsetX = offsetX;
        mOverlayOffsetY = offsetY;
        // The graphics are added each time the transform is configured, and
        // onSurfaceTextureDestroyed removes them again.
        mGraphicOverlay.setCameraInfo(cameraPreviewSize.getWidth(), cameraPreviewSize.getHeight(), mCallback.getCameraFacing());
        if (mFaceGraphic != null) {
            mGraphicOverlay.add(mFaceGraphic);
        }
        if (mSnapshotGraphic != null) {
            // The snapshot is drawn at the scaled preview size and moved by the same offset as the
            // preview.
            Rect snapshotArea = new Rect(0, 0, (int) scaledWidth, (int) scaledHeight);
            Matrix snapshotMatrix = new Matrix();
            snapshotMatrix.postScale(scaleRatio, scaleRatio);
            snapshotMatrix.postTranslate(mOverlayOffsetX, mOverlayOffsetY);
            mSnapshotGraphic.init(snapshotArea, snapshotMatrix);
            mGraphicOverlay.add(mSnapshotGraphic);
        }
        // Pilot frame size and place are fractions of the view. Portrait example, 1080x1920: width
        // (int)(1080*1.8/3) = 648, height 960, left 216. Top is 640 for PILOT_POSITION_BOTTOM and
        // (1920-960)/2 = 480 otherwise. In landscape the frame takes 1.7/4 of the width and 3/5 of
        // the height.
        if (mPilotGraphic != null) {
            int centerAreaWidth;
            int centerAreaHeight;
            int centerAreaLeft;
            int centerAreaTop;
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                centerAreaWidth = (int) (aWidth * 1.7f / 4);
                centerAreaHeight = (int) (aHeight * 3f / 5);
                centerAreaLeft = (aWidth - centerAreaWidth) / 2;
                centerAreaTop = mCallback.getPilotPosition() == PILOT_POSITION_BOTTOM ? (int) (aHeight * 1.0f / 5) : (aHeight - centerAreaHeight) / 2;
            } else {
                centerAreaWidth = (int) (aWidth * 1.8f / 3);
                centerAreaHeight = (int) (aHeight * 1.0f / 2);
                centerAreaLeft = (aWidth - centerAreaWidth) / 2;
                centerAreaTop = mCallback.getPilotPosition() == PILOT_POSITION_BOTTOM ? (int) (aHeight * 1.0f / 3) : (aHeight - centerAreaHeight) / 2;
            }
            mPilotGraphic.setPilot(centerAreaLeft, centerAreaTop, centerAreaWidth, centerAreaHeight);
            mGraphicOverlay.add(mPilotGraphic);
        }
        // showPilot does nothing when the pilot is disabled or not yet created.
        showPilot();
    }

    /**
     * Maps a rectangle from preview pixels to view pixels in place, truncating to int; null is
     * ignored.
     */
    private void transformFaceBounds(Rect bounds) {
        if (bounds == null) {
            return;
        }
        bounds.left = (int) (bounds.left * mOverlayScaleX + mOverlayOffsetX);
        bounds.right = (int) (bounds.right * mOverlayScaleX + mOverlayOffsetX);
        bounds.top = (int) (bounds.top * mOverlayScaleY + mOverlayOffsetY);
        bounds.bottom = (int) (bounds.bottom * mOverlayScaleY + mOverlayOffsetY);
    }

    /**
     * Same mapping for a single point. Eye or mouth positions that are null are left as they are.
     */
    private void transformFacePosition(Point position) {
        if (position == null) {
            return;
        }
        position.x = (int) (position.x * mOverlayScaleX + mOverlayOffsetX);
        position.y = (int) (position.y * mOverlayScaleY + mOverlayOffsetY);
    }

    /**
     * Works in place and writes each value back through its setter. A given LiveFace must pass
     * through here only once, or it is scaled twice.
     */
    private void transformLiveFace(LiveFace liveFace) {
        Rect bounds = liveFace.getBounds();
        transformFaceBounds(bounds);
        liveFace.setBounds(bounds);
        Point mouthPos = liveFace.getMouthPosition();
        transformFacePosition(mouthPos);
        liveFace.setMouthPosition(mouthPos);
        Point leftEyePos = liveFace.getLeftEyePosition();
        transformFacePosition(leftEyePos);
        liveFace.setLeftEyePosition(leftEyePos);
        Point rightEyePos = liveFace.getRightEyePosition();
        transformFacePosition(rightEyePos);
        liveFace.setRightEyePosition(rightEyePos);
    }

    /**
     * Works on a copy, so the caller's rectangle keeps preview coordinates. The face must lie
     * wholly inside the inset area, and every face passes while no area has been computed.
     */
    public final boolean isFaceInDetectionArea(Rect faceBounds) {
        if (faceBounds == null) {
            return false;
        }
        Rect transformedBounds = new Rect(faceBounds);
        transformFaceBounds(transformedBounds);
        return mFaceDetectionArea == null || mFaceDetectionArea.contains(transformedBounds);
    }

    public final boolean isFaceInDetectionArea(LiveFace face) {
        if (face == null) {
            return false;
        }
        return isFaceInDetectionArea(face.getBounds());
    }

    public final void setCallback(CameraCallback callback) {
        mCallback = callback;
    }

    public final void setGraphicOverlay(GraphicOverlay graphicOverlay) {
        mGraphicOverlay = graphicOverlay;
    }

    public final TextureView getTextureView() {
        return mTextureView;
    }

    /**
     * Transforms the given face in place before handing it to the face graphic. A face without
     * bounds is passed on untransformed, and nothing happens before attach creates the graphic.
     */
    public final void updateFace(LiveFace face) {
        if (mFaceGraphic != null) {
            if (face != null && face.getBounds() != null) {
                transformLiveFace(face);
            }
            mFaceGraphic.updateFace(face);
        }
    }

    /**
     * Same as updateFace(LiveFace), but forwards uiLock to FaceGraphic.
     */
    public final void updateFace(LiveFace face, boolean uiLock) {
        if (mFaceGraphic != null) {
            if (face != null && face.getBounds() != null) {
                transformLiveFace(face);
            }
            mFaceGraphic.updateFace(face, uiLock);
        }
    }

    public final void clearFace() {
        if (mFaceGraphic != null) {
            mFaceGraphic.updateFace(null);
        }
    }

    /**
     * Hides the pilot frame while a snapshot is shown; clearSnapshot makes it visible again.
     */
    public final void showSnapshot(Bitmap snapshot) {
        if (mPilotEnabled && mPilotGraphic != null) {
            mPilotGraphic.setVisible(false);
        }
        if (mSnapshotGraphic != null) {
            mSnapshotGraphic.updateSnapshot(snapshot);
        }
    }

    public final void clearSnapshot() {
        if (mPilotEnabled && mPilotGraphic != null) {
            mPilotGraphic.setVisible(true);
        }
        if (mSnapshotGraphic != null) {
            mSnapshotGraphic.updateSnapshot(null);
        }
    }

    public final void showPilot() {
        if (mPilotEnabled && mPilotGraphic != null) {
            mPilotGraphic.show();
        }
    }

    public final void hidePilot() {
        if (mPilotEnabled && mPilotGraphic != null) {
            mPilotGraphic.hide();
        }
    }

    public boolean isPilotEnabled() {
        return mPilotEnabled;
    }

    /**
     * Only gates later show, hide and visibility calls; disabling it does not hide a pilot already
     * shown.
     */
    public void setPilotEnabled(boolean pilotEnabled) {
        mPilotEnabled = pilotEnabled;
    }

    /**
     * Manual-mode open. It creates the camera thread if needed and, unless a reset is already
     * queued, queues an open. In automatic mode only the thread is created, since the surface
     * callback opens the camera.
     */
    public final void start() {
        if (mCameraHandler == null) {
            startCameraHandler();
        }
        if (!mOpenWhileSurfaceViewAvailable && mCameraHandler != null && !mCameraHandler.hasMessages(MESSAGE_RESET_CAMERA)) {
            mCameraCancelled = false;
            mCameraHandler.obtainMessage(MESSAGE_OPEN_CAMERA).sendToTarget();
        }
    }

    /**
     * Stops the watchdog and any reset toast or reboot countdown in either mode; the camera itself
     * is closed here only in manual mode.
     */
    public final void stop() {
        if (mFrameHandler != null && mFrameHandler.hasMessages(MESSAGE_CHECK_CAMERA_DIED)) {
            mFrameHandler.removeMessages(MESSAGE_CHECK_CAMERA_DIED);
        }
        cancelRebooting();
        if (!mOpenWhileSurfaceViewAvailable && mCameraHandler != null) {
            mCameraCancelled = true;
            mCameraHandler.obtainMessage(MESSAGE_CLOSE_CAMERA).sendToTarget();
        }
    }

    /**
     * Must be set before the surface becomes available, because onSurfaceTextureAvailable reads it
     * to decide who opens the camera.
     */
    public final void setOpenWhileSurfaceViewAvailable(boolean openWhileSurfaceViewAvailable) {
        mOpenWhileSurfaceViewAvailable = openWhileSurfaceViewAvailable;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mGraphicOverlay == null) {
            mGraphicOverlay = findViewById(R.id.graphic_overlay);
        }
        // The graphics are recreated on every attach because onDetachedFromWindow drops them. The
        // overlay is looked up again when detach has cleared it.
        mFaceGraphic = new FaceGraphic(mGraphicOverlay);
        mSnapshotGraphic = new SnapshotGraphic(mGraphicOverlay);
        mPilotGraphic = new PilotGraphic(mGraphicOverlay);
        if (mCameraHandler == null) {
            startCameraHandler();
        }
        startFrameHandler();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Tears down in order: reboot dialog, camera thread after a pending close, frame thread,
        // then overlay and graphics. The callback is dropped, so a later attach needs setCallback
        // again.
        super.onDetachedFromWindow();
        dismissRebootDeviceDialog();
        stopCameraHandler();
        stopFrameHandler();
        if (mGraphicOverlay != null) {
            mGraphicOverlay.destroy();
            mGraphicOverlay = null;
        }
        mFaceGraphic = null;
        if (mSnapshotGraphic != null) {
            mSnapshotGraphic.destroy();
            mSnapshotGraphic = null;
        }
        mPilotGraphic = null;
        mCallback = null;
        mFaceDetectionArea = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.i(TAG, "onSurfaceTextureAvailable:" + width + "," + height);
        // Resizes the overlay, then either queues an open in automatic mode or reopens through
        // start() in manual mode. The manual reopen happens only when the camera was open on a
        // previous surface that has since been destroyed.
        resizeGraphicOverlay(width, height);
        if (mOpenWhileSurfaceViewAvailable && mCameraHandler != null) {
            mCameraCancelled = false;
            mCameraHandler.obtainMessage(MESSAGE_OPEN_CAMERA).sendToTarget();
        }
        if (!mOpenWhileSurfaceViewAvailable && mCameraHandler != null && mCameraOpened &&
                !mCameraHandler.hasMessages(MESSAGE_OPEN_CAMERA) && !mCameraHandler.hasMessages(MESSAGE_CLOSE_CAMERA)
                && mTextureSurfaceReleased) {
            start();
        }
        mTextureSurfaceReleased = false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.i(TAG, "onSurfaceTextureSizeChanged:" + width + "," + height);
        resizeGraphicOverlay(width, height);
        configureTransform(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.i(TAG, "onSurfaceTextureDestroyed:");
        // Stops the watchdog and countdown, removes the graphics configureTransform added, and
        // queues a close in automatic mode. Returning true lets the TextureView release the
        // SurfaceTexture itself.
        dismissRebootDeviceDialog();
        if (mFrameHandler != null && mFrameHandler.hasMessages(MESSAGE_CHECK_CAMERA_DIED)) {
            mFrameHandler.removeMessages(MESSAGE_CHECK_CAMERA_DIED);
        }
        mGraphicOverlay.remove(mFaceGraphic);
        mGraphicOverlay.remove(mSnapshotGraphic);
        mGraphicOverlay.remove(mPilotGraphic);
        if (mOpenWhileSurfaceViewAvailable && mCameraHandler != null) {
            mCameraCancelled = true;
            mCameraHandler.obtainMessage(MESSAGE_CLOSE_CAMERA).sendToTarget();
        }
        mTextureSurfaceReleased = true;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void onScreenOrientationChanged() {
        // Manual mode only recomputes the transform for the new size. Automatic mode queues a
        // close, then an open, so the camera is recreated for the new surface size, unless a reset
        // is already queued.
        int width = mTextureView.getWidth();
        int height = mTextureView.getHeight();
        resizeGraphicOverlay(width, height);
        if (!mOpenWhileSurfaceViewAvailable) {
            configureTransform(width, height);
        } else if (mCameraHandler != null) {
            if (!mCameraHandler.hasMessages(MESSAGE_RESET_CAMERA)) {
                mCameraHandler.obtainMessage(MESSAGE_CLOSE_CAMERA).sendToTarget();
                mCameraCancelled = false;
                mCameraHandler.obtainMessage(MESSAGE_OPEN_CAMERA).sendToTarget();
            }
        }
    }

    public void cancelRebooting() {
        // Lets the owner abort a reset toast or reboot countdown; stop() also calls it.
        hideResettingView();
        dismissRebootDeviceDialog();
    }

    @Override
    public void onPreviewFrameAvailable(long timestamp) {
        // Throttled: a frame re-arms the watchdog only if it is the first one or lies more than
        // CHECK_FRAME_AVAILABLE_INTERVAL from the last accepted one. Example: of frames at 1000,
        // 3000 and 6001, the first and third are accepted. Each acceptance pushes
        // MESSAGE_CHECK_CAMERA_DIED back by CHECK_CAMERA_DIED_DELAY ms, so it fires only after
        // frames stop.
        if (!CHECK_FRAME_AVAILABLE_ENABLED) {
            return;
        }
        long lastCheckFrameAvailableTime = mLastCheckFrameAvailableTimestamp.get();
        if (lastCheckFrameAvailableTime != 0 && Math.abs(lastCheckFrameAvailableTime - timestamp) <= CHECK_FRAME_AVAILABLE_INTERVAL) {
            return;
        }
        // The timestamp is stored even when the watchdog is not re-armed, so the throttle keeps
        // moving during cancellation and resets.
        mLastCheckFrameAvailableTimestamp.set(timestamp);
        if (mCameraCancelled || mFrameHandler == null || mResettingCamera) {
            return;
        }
        mFrameHandler.removeMessages(MESSAGE_CHECK_CAMERA_DIED);
        mFrameHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_CAMERA_DIED, CHECK_CAMERA_DIED_DELAY);
    }
}
