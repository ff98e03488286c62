/*
 * Runs one legacy android.hardware.Camera as a CameraDevice. open picks a camera by facing and
 * index, derives preview size, display orientation, rotation and frame rate from the inherited
 * mCameraParams map and the screen, and starts an NV21 preview fed by one reused callback buffer.
 * Each frame reaches onPreviewFrame, which pings mListeners2, skips frames inside the dispatch
 * interval, rotates or mirrors the rest into a second buffer when needed, hands the shared
 * CameraEvent to mListeners and requeues the buffer. The Camera sits in CameraHolder; open, close,
 * the fps calls and size queries serialize on mCameraLock, but the frame callback does not.
 */
package com.quanetia.android.device.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.quanetia.android.device.DeviceEventListener;
import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.device.metadata.CameraEvent;
import com.quanetia.android.device.utils.CameraUtils;
import com.quanetia.android.graphics.ImageConverter;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.ScreenUtils;
import com.quanetia.android.util.Size;
import com.quanetia.android.util.ThreadHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

public class NativeCameraDevice extends CameraDevice implements Camera.PreviewCallback{
    private static final String TAG = NativeCameraDevice.class.getSimpleName();
    /**
     * Marker for "no camera chosen"; held in mCameraIndex it means any index with the requested
     * facing is accepted.
     */
    private static final int INVALID_CAMERA_ID = -1;
    /**
     * Also the floor on preview area: sizes with fewer than 640*480 = 307200 pixels are raised to
     * this size in adjustCameraParams, and it is the fallback when no supported size is found.
     */
    public static final int DEFAULT_PREVIEW_WIDTH = 640;
    public static final int DEFAULT_PREVIEW_HEIGHT = 480;
    /**
     * Minimum milliseconds between two frames handed to mListeners, so at most about 10 dispatches
     * per second; the 200 ms value below replaces it once lowerPreviewFps sets mLazy, giving about
     * 5.
     */
    private static final int DEFAULT_DISPATCH_FRAME_INTERVAL = 100;
    private static final int DISPATCH_FRAME_INTERVAL_LAZILY = 200;
    /**
     * Target frame rate for open; adapterPreviewFps scales it by 1000 to match the units of the
     * camera's fps ranges.
     */
    private static final int DEFAULT_PREVIEW_FPS = 15;
    private int mPreviewWidth = DEFAULT_PREVIEW_WIDTH;
    private int mPreviewHeight = DEFAULT_PREVIEW_HEIGHT;
    private boolean mCameraAutoRotationSupported;
    /**
     * Bytes in one NV21 frame, width*height*3/2 as set in applyCameraParams; onPreviewFrame drops
     * any frame of another length.
     */
    private int mPreviewImageBufferLen = 0;
    /**
     * The only buffer queued to the camera, so every frame is written into it and transformFrame
     * reads from it.
     */
    private byte[] mNV21ImageBuffer = null;
    /**
     * Destination for rotation or mirroring; allocated at open only when isTransformFrameNeeded
     * holds.
     */
    private byte[] mTransformedNV21ImageBuffer = null;
    private int mCameraFacing;
    private int mCameraIndex = INVALID_CAMERA_ID;
    /**
     * Overwritten in adjustCameraParams by calcCameraRotation, so a camera_rotation value read in
     * initCameraParams does not survive open.
     */
    private int mCameraRotation;
    private boolean mCameraAutoFocus;
    private int mCameraDisplayOrientation;
    private boolean mCameraFlipMirror;
    private boolean mPreviewStarted = false;
    /**
     * Sampled once in the constructor; a later screen rotation is not reflected by this instance.
     */
    private boolean mIsPortraitMode = false;
    private Context mContext;
    /**
     * Set by lowerPreviewFps and cleared by higherPreviewFps and open; selects the longer dispatch
     * interval and the longer sleep in onPreviewFrame.
     */
    private boolean mLazy = false;
    /**
     * One permit, so open, close, both fps calls and getSupportedPreviewSize run one at a time;
     * each releases it only if its own acquire succeeded.
     */
    private Semaphore mCameraLock = new Semaphore(1);
    /**
     * Unlike mPreviewStarted, which gates all callback work, this only keeps frames from reaching
     * mListeners; mListeners2 still gets its per-frame call.
     */
    private boolean mPreviewEnabled = true;
    /**
     * Wall-clock time of the last frame dispatched to mListeners; it starts at 0, so the first
     * frame always passes the interval check.
     */
    private long mLastDispatchFrameTime;

    /**
     * The Camera is kept in the CameraHolder singleton rather than a field, so every method reads
     * and writes it through these two helpers; close stores null there.
     */
    private Camera cameraInstance(){
        return CameraHolder.getInstance().get();
    }

    private void withCamera(Camera camera){
        CameraHolder.getInstance().set(camera);
    }

    /**
     * Picks the range that contains the target and whose two ends sum nearest to it; if none
     * contains it, the first entry is returned. For 15, ranges [7000,30000], [15000,15000],
     * [30000,30000] start with measure 8000+15000 = 23000, [15000,15000] contains 15000 with
     * measure 0 and wins, and [30000,30000] is skipped, giving [15000,15000]. The list must not be
     * empty, since get(0) throws.
     */
    private static int[] adapterPreviewFps(int expectedFps, List<int[]> fpsList) {
        expectedFps *= 1000;
        int[] bestRange = fpsList.get(0);

        int measure = Math.abs(bestRange[0] - expectedFps) + Math.abs(bestRange[1] - expectedFps);
        for (int[] range : fpsList) {
            if (range[0] <= expectedFps && range[1] >= expectedFps) {
                int curMeasure = Math.abs(range[0] - expectedFps) + Math.abs(range[1] - expectedFps);
                if (curMeasure < measure) {
                    bestRange = range;
                    measure = curMeasure;
                }
            }
        }
        return bestRange;
    }

    /**
     * Only the screen orientation is read here; everything else comes from mCameraParams at each
     * open.
     */
    public NativeCameraDevice(Context context){
        super(false);
        mContext = context;
        mIsPortraitMode = ScreenUtils.isPortrait(mContext);
    }

    /**
     * Resets to defaults first so a key left out of mCameraParams on this open does not keep a
     * value from an earlier one; each key is taken only when present with the expected boxed type,
     * otherwise the default stays.
     */
    private void initCameraParams(){
        resetCameraParams();
        if (hasCameraParam("camera_facing", mCameraParams)){
            Object value = getCameraParamValue("camera_facing", mCameraParams);
            if (value != null && (value instanceof Integer)){
                mCameraFacing = (Integer) value;
            }
        }
        if (hasCameraParam("camera_index", mCameraParams)){
            Object value = getCameraParamValue("camera_index", mCameraParams);
            if (value != null && (value instanceof Integer)){
                mCameraIndex = (Integer) value;
            }
        }

        if (hasCameraParam("camera_rotation", mCameraParams)){
            Object value = getCameraParamValue("camera_rotation", mCameraParams);
            if (value != null && (value instanceof Integer)){
                mCameraRotation = (Integer) value;
            }
        }

        if (hasCameraParam("camera_auto_focus", mCameraParams)){
            Object value = getCameraParamValue("camera_auto_focus", mCameraParams);
            if (value != null && (value instanceof Boolean)){
                mCameraAutoFocus = (Boolean) value;
            }
        }

        if (hasCameraParam("camera_flip_mirror", mCameraParams)){
            Object value = getCameraParamValue("camera_flip_mirror", mCameraParams);
            if (value != null && (value instanceof Boolean)){
                mCameraFlipMirror = (Boolean)value;
            }
        }
        if (hasCameraParam("camera_auto_rotation_supported", mCameraParams)){
            Object value = getCameraParamValue("camera_auto_rotation_supported", mCameraParams);
            if (value != null && (value instanceof Boolean)){
                mCameraAutoRotationSupported = (Boolean)value;
            }
        }
    }

    /**
     * Degrees for Camera.setDisplayOrientation. The front branch also undoes the mirrored preview:
     * sensor 270 with display 0 gives (360 - 270) % 360 = 90; a back sensor at 90 with display 90
     * gives (0 + 360) % 360 = 0.
     */
    private int calcCameraDisplayOrientation(Camera.CameraInfo cameraInfo, int deviceDisplayRotation) {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (cameraInfo.orientation + deviceDisplayRotation) % 360) % 360;
        } else {
            return ((cameraInfo.orientation - deviceDisplayRotation) + 360) % 360;
        }
    }

    /**
     * Snaps the rotation to the nearest multiple of 90 (100 becomes (145/90)*90 = 90), then
     * subtracts it from the sensor orientation for front cameras and adds it for back ones: front
     * sensor 270 at 90 gives 180, back sensor 90 at 90 gives 180.
     */
    private int calcCameraRotation(Camera.CameraInfo cameraInfo, int deviceDisplayRotation) {
        int ori = ((deviceDisplayRotation + 45) / 90) * 90;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (((cameraInfo.orientation - ori) + 360) % 360);
        } else {
            return (cameraInfo.orientation + ori) % 360;
        }
    }

    /**
     * Two passes: among sizes whose width/height ratio is within 0.1 of the target, keep the one
     * whose height is closest; if none qualifies, take the closest height among all sizes. For
     * 1280x720 (1.78), 640x480 (1.33) is skipped, 1920x1080 differs by 360 and 1280x720 by 0, so
     * 1280x720 wins. Ties keep the earlier entry; null or empty choices return null.
     */
    private static Camera.Size chooseOptimalSize(List<Camera.Size> choices, int width, int height) {
        final double ASPECT_TOLERANCE = 0.1d;
        double targetRatio = (double)width / height;
        if (choices == null) return null;

        // Try to find an size match aspect ratio and size
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int tarHeight = height;

        for (Camera.Size size : choices) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - tarHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - tarHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : choices){
                if (Math.abs(size.height - tarHeight) < minDiff){
                    optimalSize = size;
                    minDiff = Math.abs(size.height - tarHeight);
                }
            }
        }

        return optimalSize;
    }

    /**
     * Fills mPreviewWidth/Height, mCameraDisplayOrientation and mCameraRotation for the chosen
     * camera; params is only read here and applyCameraParams writes it. A surface-based size is
     * taken first, camera_requested_preview_size replaces it, and with neither the fields keep
     * whatever the last open left (640x480 initially).
     */
    private void adjustCameraParams(Camera.CameraInfo info, Camera.Parameters params){
        // get supported preview sizes
        List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
        for (Camera.Size size : supportedPreviewSizes){
            Log.i(TAG, "Supported preview size:" + size.width + "," + size.height);
        }
        // choose optimal preview size
        if (hasCameraParam("surface_width", mCameraParams)){
            Object value = getCameraParamValue("surface_width", mCameraParams);
            if (value != null && (value instanceof Size)){
                Size surfaceSize = (Size) value;
                Log.i(TAG, "Surface size:" + surfaceSize);
                int surfaceWidth, surfaceHeight;
                if (mIsPortraitMode){
                    surfaceWidth = surfaceSize.getHeight();
                    surfaceHeight = surfaceSize.getWidth();
                } else {
                    surfaceWidth = surfaceSize.getWidth();
                    surfaceHeight = surfaceSize.getHeight();
                }
                Size transferSurfaceSize = new Size(surfaceWidth, surfaceHeight);
                Log.i(TAG, "Transfer surface size:" + transferSurfaceSize);

                Camera.Size optimalSize = chooseOptimalSize(supportedPreviewSizes, surfaceWidth, surfaceHeight);
                if (optimalSize == null){
                    // Built through the open camera's inner Size constructor; reached when the
                    // supported list holds no sizes.
                    optimalSize =  cameraInstance().new Size(DEFAULT_PREVIEW_WIDTH, DEFAULT_PREVIEW_HEIGHT);
                }

                mPreviewWidth = optimalSize.width;
                mPreviewHeight = optimalSize.height;

                // check preview image size large than or equal DEFAULT_PREVIEW_WIDTH * DEFAULT_PREVIEW_HEIGHT
                if ((mPreviewWidth * mPreviewHeight) < (DEFAULT_PREVIEW_WIDTH * DEFAULT_PREVIEW_HEIGHT)){
                    mPreviewWidth = DEFAULT_PREVIEW_WIDTH;
                    mPreviewHeight = DEFAULT_PREVIEW_HEIGHT;
                }
            }
        }

        // the requested preview size param overrides the surface based size
        if (hasCameraParam("camera_requested_preview_size", mCameraParams)){
            Object value = getCameraParamValue("camera_requested_preview_size", mCameraParams);
            if (value != null && (value instanceof Size)){
                Size requestedPreviewSize = (Size) value;
                Log.i(TAG, "Request preview size:" + requestedPreviewSize);
                int previewWidth = requestedPreviewSize.getWidth();
                int previewHeight = requestedPreviewSize.getHeight();
                // Both sides must exceed 1, otherwise the earlier size stays. A request below the
                // 640x480 area is raised to 640x480 before matching, so 320x240 ends with the
                // supported size closest to 640x480.
                if (previewWidth > 1 && previewHeight > 1){
                    int requestedWidth, requestedHeight;
                    if ((previewWidth * previewHeight) >= (DEFAULT_PREVIEW_WIDTH * DEFAULT_PREVIEW_HEIGHT)){
                        requestedWidth = previewWidth;
                        requestedHeight = previewHeight;
                    }else{
                        requestedWidth = DEFAULT_PREVIEW_WIDTH;
                        requestedHeight = DEFAULT_PREVIEW_HEIGHT;
                    }
                    Camera.Size optimalSize = chooseOptimalSize(supportedPreviewSizes, requestedWidth, requestedHeight);
                    if (optimalSize == null){
                        optimalSize =  cameraInstance().new Size(DEFAULT_PREVIEW_WIDTH, DEFAULT_PREVIEW_HEIGHT);
                    }
                    mPreviewWidth = optimalSize.width;
                    mPreviewHeight = optimalSize.height;
                }
            }
        }

        boolean useCameraRequestedDisplayOrientation = false;
        if (hasCameraParam("camera_requested_display_orientation", mCameraParams)){
            Object value = getCameraParamValue("camera_requested_display_orientation", mCameraParams);
            if (value != null && (value instanceof Integer)){
                int orientation = (Integer) value;

                Log.i(TAG, "Request display orientation:" + orientation);
                // Rounds up to the next multiple of 90 and maps anything above 270, or not
                // positive, to 0: 45 gives 90, 100 gives 180, 300 gives 0.
                if (orientation > 0){
                    if (orientation <= 90)
                        orientation = 90;
                    else if (orientation <= 180)
                        orientation = 180;
                    else if (orientation <= 270)
                        orientation = 270;
                    else
                        orientation = 0;
                }else{
                    orientation = 0;
                }

                mCameraDisplayOrientation = orientation;
                useCameraRequestedDisplayOrientation = true;
            }
        }

        // Without a requested value the orientation comes from the current screen rotation,
        // converted through DISPLAY_ORIENTATIONS and passed to calcCameraDisplayOrientation.
        if (!useCameraRequestedDisplayOrientation || mCameraDisplayOrientation < 0){
            // get screen display orientation
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int displayRotation = DISPLAY_ORIENTATIONS.get(display.getRotation());
            Log.i(TAG, "Screen display orientation:" + displayRotation);
            // calculate camera display orientation according to display orientation
            mCameraDisplayOrientation = calcCameraDisplayOrientation(info, displayRotation);
        }

        Log.i(TAG, "Camera display orientation:" + mCameraDisplayOrientation);

        // The rotation is always recomputed from the screen, even when the display orientation was
        // requested.
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int displayRotation = DISPLAY_ORIENTATIONS.get(display.getRotation());

        mCameraRotation = calcCameraRotation(info, displayRotation);
    }

    /**
     * Writes the values chosen by adjustCameraParams into params and commits them with the single
     * setParameters call at the end, so nothing before that call reaches the camera.
     */
    private void applyCameraParams(Camera.Parameters params){
        // set preview size
        params.setPreviewSize(mPreviewWidth, mPreviewHeight);
        Camera.Size actuallyUsePreviewSize = params.getPreviewSize();
        Log.i(TAG, "Preview size:" + actuallyUsePreviewSize.width + "," + actuallyUsePreviewSize.height);
        // update preview image buffer length
        mPreviewImageBufferLen = (mPreviewWidth) * (mPreviewHeight) * 3 / 2;
        if (mPreviewImageBufferLen <= 0){
            Log.e(TAG, "Invalid image width(" + mPreviewWidth + ") or image height(" + mPreviewHeight + ")");
        }

        // set preview format
        params.setPreviewFormat(ImageFormat.NV21);

        // set preview fps range
        List<int[]> fpsList = params.getSupportedPreviewFpsRange();
        // Skipped when the camera reports no ranges, which keeps adapterPreviewFps from calling
        // get(0) on an empty list.
        if (fpsList != null && !fpsList.isEmpty()) {
            int[] range = adapterPreviewFps(DEFAULT_PREVIEW_FPS, params.getSupportedPreviewFpsRange());
            Log.i(TAG, "Preview fps:" + Arrays.toString(range));
            params.setPreviewFpsRange(range[0], range[1]);
        }

        // set focus mode
        List<String> supportedFocusMode = params.getSupportedFocusModes();
        // Continuous-picture focus is set only when camera_auto_focus was true and the camera
        // lists that mode; otherwise the camera's current focus mode is left.
        if (mCameraAutoFocus && (supportedFocusMode != null) && supportedFocusMode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        cameraInstance().setParameters(params);
    }

    /**
     * The preview target sits in a WeakReference under the surface key, so a missing or already
     * collected surface is skipped and open continues without one. SurfaceHolder and
     * SurfaceTexture are the accepted types; anything else is logged, and an IOException is
     * printed without stopping open.
     */
    private void setPreviewSurface(){
        if (!mCameraParams.containsKey("surface"))
            return;
        WeakReference<Object> refObj = (WeakReference<Object>) getCameraParamValue("surface", mCameraParams);
        if (null == refObj || null == refObj.get())
            return;
        Object objPreivew = refObj.get();
        try{
            if (objPreivew instanceof SurfaceHolder){
                cameraInstance().setPreviewDisplay((SurfaceHolder) objPreivew);
            }else if (objPreivew instanceof SurfaceTexture){
                cameraInstance().setPreviewTexture((SurfaceTexture)objPreivew);
            }else{
                Log.e(TAG, "Invalid surface:" + objPreivew);
            }
        }catch (IOException io){
            io.printStackTrace();
        }
    }

    /**
     * Back camera, any index, no rotation, no mirroring, no auto-focus or auto-rotation; the
     * preview size fields are left alone.
     */
    private void resetCameraParams(){
        mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        mCameraIndex = INVALID_CAMERA_ID;
        mCameraRotation = 0;
        mCameraDisplayOrientation = 0;
        mCameraFlipMirror = false;
        mCameraAutoFocus = false;
        mCameraAutoRotationSupported = false;
    }

    /**
     * Allocates the source buffer and, only when a transform is needed, the destination, reusing
     * any non-empty array already held; close and free null both so the next open sizes them
     * afresh. The CameraEvent is created once and first points at the source buffer. Returns false
     * after an OutOfMemoryError.
     */
    private boolean initPreviewBuffer(){
        try{
            if (isTransformFrameNeeded()
                    && (mTransformedNV21ImageBuffer == null || mTransformedNV21ImageBuffer.length == 0)) {
                mTransformedNV21ImageBuffer = new byte[mPreviewImageBufferLen];
            }

            if (mNV21ImageBuffer == null || mNV21ImageBuffer.length == 0){
                mNV21ImageBuffer = new byte[mPreviewImageBufferLen];
            }

            if (mCameraEvent == null){
                mCameraEvent = new CameraEvent();
                mCameraEvent.setNv21ImageBuf(mNV21ImageBuffer);
            }
        }catch (OutOfMemoryError oom){
            oom.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * True when mirroring is on, the display orientation is 90, 180 or 270, or the screen is
     * portrait with a nonzero orientation; transformFrame writes to the second buffer only in
     * cases this covers.
     */
    private boolean isTransformFrameNeeded(){
        return mCameraFlipMirror || (mIsPortraitMode && mCameraDisplayOrientation != 0) ||
                (mCameraDisplayOrientation == 90 || mCameraDisplayOrientation == 270 || mCameraDisplayOrientation == 180);
    }

    /**
     * Reads mNV21ImageBuffer, the single array queued to the camera, rather than its parameter,
     * and points mCameraEvent at it or at the transformed copy. For 90 and 270 the event's sides
     * are swapped, so a 640x480 frame goes out as 480x640, and front and back cameras rotate in
     * opposite directions for the same orientation.
     */
    private void transformFrame(byte[] previewFrameData){
        switch (mCameraDisplayOrientation){
            // With orientation 0 and no mirroring, the event carries the camera's own buffer,
            // which is requeued right after dispatch.
            case 0:
                if (mCameraFlipMirror){
                    ImageConverter.rotateNV21(mNV21ImageBuffer, mTransformedNV21ImageBuffer, mPreviewWidth, mPreviewHeight, 0, true);
                    mCameraEvent.setNv21ImageBuf(mTransformedNV21ImageBuffer);
                } else {
                    mCameraEvent.setNv21ImageBuf(mNV21ImageBuffer);
                }
                mCameraEvent.setWidth(mPreviewWidth);
                mCameraEvent.setHeight(mPreviewHeight);
                break;
            case 90:
                if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                    if (mCameraFlipMirror){
                        ImageConverter.rotateNV21(mNV21ImageBuffer, mTransformedNV21ImageBuffer, mPreviewWidth, mPreviewHeight, 270, true);
                    }else{
                        ImageConverter.rotateNV21Degree270(mNV21ImageBuffer, mTransformedNV21ImageBuffer, mPreviewWidth, mPreviewHeight);
                    }
                    mCameraEvent.setNv21ImageBuf(mTransformedNV21ImageBuffer);
                } else {
                    if (mCameraFlipMirror){
                        ImageConverter.rotateNV21(mNV21ImageBuffer, mTransformedNV21ImageBuffer, mPreviewWidth, mPreviewHeight, 90, true);
                    }else{
                        ImageConverter.rotateNV21Degree90(mNV21ImageBuffer, mTransformedNV21ImageBuffer, mPreviewWidth, mPreviewHeight);
                    }
                    mCameraEvent.setNv21ImageBuf(mTransformedNV21ImageBuffer);
                }
                mCameraEvent.setWidth(mPreviewHeight);
                mCameraEvent.setHeight(mPreviewWidth);
                break;
            case 180:
                if (mCameraFlipMirror){
                    ImageConverter.rotateNV21(mNV21ImageBuffer, mTransformedNV21ImageBuffer, mPreviewWidth, mPreviewHeight, 180, true);
                    mCameraEvent.setNv21ImageBuf(mTransformedNV21ImageBuffer);
                }else{
                    ImageConverter.rotateNV21Degree180(mNV21ImageBuffer, mTransformedNV21ImageBuffer, mPreviewWidth, mPreviewHeight);
                    mCameraEvent.setNv21ImageBuf(mTransformedNV21ImageBuffer);
                }
                mCameraEvent.setWidth(mPreviewWidth);
                mCameraEvent.setHeight(mPreviewHeight);
                break;
            case 270:
                if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                    ImageConverter.rotateNV21(mNV21ImageBuffer, mTransformedNV21ImageBuffer, mPreviewWidth, mPreviewHeight, 90, mCameraFlipMirror);
                } else {
                    ImageConverter.rotateNV21(mNV21ImageBuffer, mTransformedNV21ImageBuffer, mPreviewWidth, mPreviewHeight, 270, mCameraFlipMirror);
                }
                mCameraEvent.setNv21ImageBuf(mTransformedNV21ImageBuffer);
                mCameraEvent.setWidth(mPreviewHeight);
                mCameraEvent.setHeight(mPreviewWidth);
                break;
            // Orientations other than the four right angles pass the frame through unchanged.
            default:
                mCameraEvent.setNv21ImageBuf(mNV21ImageBuffer);
                mCameraEvent.setWidth(mPreviewWidth);
                mCameraEvent.setHeight(mPreviewHeight);
                break;
        }
    }

    /**
     * Only drops this object's references; initPreviewBuffer or previewNextFrame allocate new
     * arrays later.
     */
    private void releasePreviewBuffer(){
        mTransformedNV21ImageBuffer = null;
        mNV21ImageBuffer = null;
    }

    private int getDispatchFrameInterval(){
        return mLazy ? DISPATCH_FRAME_INTERVAL_LAZILY : DEFAULT_DISPATCH_FRAME_INTERVAL;
    }

    /**
     * Clears both flags before touching the camera so a frame callback arriving meanwhile returns
     * early, and detaches the callback before stopPreview. After display and texture are detached,
     * release frees the camera; CameraHolder is left as is, which close handles. Callers hold
     * mCameraLock.
     */
    private void closeInternally(){
        mPreviewStarted = false;
        mPreviewEnabled = false;
        Log.i(TAG, "Close camera for now");
        Camera camera = cameraInstance();
        if (camera != null){
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            try {
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                camera.setPreviewTexture(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.release();
        }
        releasePreviewBuffer();
    }
    // public api
    @Override
    public boolean open() throws DeviceException {
        // Records whether the permit was taken so finally never releases a permit it did not get.
        boolean locked = false;
        try {
            mCameraLock.acquire();
            locked = true;
            // Reopening closes the previous camera first and waits 300 ms before the next
            // Camera.open.
            if (cameraInstance() != null){
                closeInternally();
                ThreadHelper.sleep(300);
            }
            initCameraParams();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraIndex = INVALID_CAMERA_ID;
            int cameraCount = Camera.getNumberOfCameras();
            // With several cameras the first whose facing matches, and whose index matches when
            // camera_index was given, is taken; a lone camera is used whatever its facing.
            if (cameraCount != 1){
                Log.i(TAG, "Requested facing:" + mCameraFacing);
                for (int i = 0; i < cameraCount; ++i){
                    Camera.getCameraInfo(i, cameraInfo);
                    Log.i(TAG, "CameraInfo[" + i + "]:facing=" + cameraInfo.facing + ",orientation=" + cameraInfo.orientation);
                    if (cameraInfo.facing == mCameraFacing && (mCameraIndex == INVALID_CAMERA_ID || mCameraIndex == i)){
                        cameraIndex = i;
                        break;
                    }
                }
            }else{
                cameraIndex = 0;
                Camera.getCameraInfo(cameraIndex, cameraInfo);
                Log.i(TAG, "CameraInfo[" + cameraIndex + "]:facing=" + cameraInfo.facing + ",orientation=" + cameraInfo.orientation);
            }

            // No match falls back to camera 0, reloading its info because the loop left cameraInfo
            // holding the last camera inspected; with zero cameras the index stays invalid and
            // open returns false.
            if (cameraIndex == INVALID_CAMERA_ID && cameraCount > 0){
                cameraIndex = 0;
                Camera.getCameraInfo(cameraIndex, cameraInfo);
            }
            if (cameraIndex == INVALID_CAMERA_ID){
                Log.e(TAG, "Open camera failed for facing:" + mCameraFacing);
                return false;
            }

            // The facing actually opened replaces the requested one, so after a fallback
            // getCameraFacing and each CameraEvent report the real camera.
            mCameraFacing = cameraInfo.facing;
            Log.i(TAG, "Open camera with id:" + cameraIndex + ",facing:" + mCameraFacing + ",orientation:" + cameraInfo.orientation);
            Camera camera = Camera.open(cameraIndex);
            // Stored before the checks below so cameraInstance() returns it inside
            // adjustCameraParams and applyCameraParams.
            withCamera(camera);

            if (camera == null){
                return false;
            }
            Camera.Parameters parameters = camera.getParameters();
            Log.i(TAG, "Camera parameters:" + parameters.flatten());
            // Order matters: sizes and orientations are decided, committed in applyCameraParams,
            // then display orientation and surface are set, and only then is the buffer allocated
            // at the committed length and queued before startPreview.
            adjustCameraParams(cameraInfo, parameters);
            applyCameraParams(parameters);
            camera.setDisplayOrientation(mCameraDisplayOrientation);
            setPreviewSurface();
            initPreviewBuffer();
            camera.setPreviewCallbackWithBuffer(this);
            camera.addCallbackBuffer(mNV21ImageBuffer);
            camera.startPreview();
            mLazy = false;
            mPreviewStarted = true;
            mPreviewEnabled = true;
            return true;
        } catch (InterruptedException e){
        }catch (RuntimeException e){
            // A RuntimeException from the camera, such as Camera.open failing while another client
            // holds the camera, leaves as DeviceException; the lock is still released in finally.
            throw new DeviceException(e);
        }finally {
            if (locked){
                mCameraLock.release();
            }
        }

        // Reached when acquire was interrupted.
        return false;
    }

    @Override
    public void close() {
        // The holder is cleared in finally, so it reads null after close even when the wait for
        // the lock was interrupted.
        boolean locked = false;
        try {
            mCameraLock.acquire();
            locked = true;
            closeInternally();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }finally {
            withCamera(null);
            if (locked){
                mCameraLock.release();
            }
        }
    }

    @Override
    public void free() {
        // Clears flags, parameters and buffers after the base class's free, without taking
        // mCameraLock or releasing the camera.
        super.free();
        mPreviewStarted = false;
        resetCameraParams();
        releasePreviewBuffer();
    }

    @Override
    public boolean isActive() {
        // True from a successful open until close or free.
        return mPreviewStarted;
    }

    /**
     * With setPreviewCallbackWithBuffer the camera fills only queued buffers, so every frame path
     * must end here or the preview stops delivering after one frame. A buffer dropped by close is
     * reallocated at the current length.
     */
    private void previewNextFrame(){
        if (mNV21ImageBuffer == null) {
            mNV21ImageBuffer = new byte[mPreviewImageBufferLen];
        }
        cameraInstance().addCallbackBuffer(mNV21ImageBuffer);
    }

    @Override
    public void onPreviewFrame(byte[] previewFrameData, Camera camera) {
        // Frames arriving after closeInternally cleared the flag are ignored and not requeued.
        if (!mPreviewStarted){
            return;
        }
        // mListeners2 gets a null event for every frame, before the enable, length and interval
        // checks.
        if (mListeners2 != null && !mListeners2.isEmpty()) {
            synchronized (mListeners2){
                for (DeviceEventListener listener : mListeners2){
                    listener.onEventDispatched(null);
                }
            }
        }
        // Disabled or wrong-sized frames are not dispatched; the 30 ms sleep holds the callback
        // thread before the buffer is requeued.
        if (!mPreviewEnabled || previewFrameData == null || previewFrameData.length != mPreviewImageBufferLen){
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
            }
            previewNextFrame();
            return;
        }
        if (mCameraEvent == null){
            mCameraEvent = new CameraEvent();
        }
        long timestamp = System.currentTimeMillis();
        // With the last dispatch at 1000 ms and a 100 ms interval, a frame at 1080 is skipped
        // after a short sleep and one at 1100 is dispatched and becomes the new mark. Math.abs
        // also lets a frame through once the wall clock jumps back by more than the interval.
        if (Math.abs(timestamp - mLastDispatchFrameTime) < getDispatchFrameInterval()){
            try {
                if (mLazy){
                    Thread.sleep(30);
                }else{
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
            }
            previewNextFrame();
            return;
        }else{
            mLastDispatchFrameTime = timestamp;
        }

        // transform preview frame data
        transformFrame(previewFrameData);
        // Set after transformFrame has chosen the event's buffer and size, just before listeners
        // run.
        mCameraEvent.setFacing(mCameraFacing);
        if (mListeners != null && !mListeners.isEmpty()) {
            synchronized (mListeners) {
                // Listeners run on the callback thread while holding mListeners's monitor, and all
                // receive the same CameraEvent; both buffers are reused for later frames, so a
                // listener must copy any data it keeps.
                for (DeviceEventListener listener : mListeners) {
                    listener.onEventDispatched(mCameraEvent);
                }
            }
        }
        // continue preview next frame
        previewNextFrame();
    }

    @Override
    public int doRun() {
        return RESULT_IGNORE;
    }

    @Override
    public int getType() {
        return CAMERA_DEVICE_TYPE_NATIVE;
    }

    @Override
    public int getPreviewWidth() {
        // #mCameraDisplayOrientation = 90/270 image width==mPreviewHeight
        if (mCameraDisplayOrientation == 90 || mCameraDisplayOrientation == 270){
            return mPreviewHeight;
        }else{
            return mPreviewWidth;
        }
    }

    @Override
    public int getPreviewHeight() {
        // #mCameraDisplayOrientation = 90/270 image height=mPreviewWidth
        if (mCameraDisplayOrientation == 90 || mCameraDisplayOrientation == 270){
            return mPreviewWidth;
        }else{
            return mPreviewHeight;
        }
    }

    @Override
    public int getCameraFacing() {
        return mCameraFacing;
    }

    @Override
    public long getWaitInterval() {
        return 500;
    }

    /**
     * Turns on lazy mode, which lengthens the dispatch interval even when no camera is open, then
     * sets the supported range nearest 7 fps.
     */
    @Override
    public void lowerPreviewFps() {
        boolean locked = false;
        try {
            mCameraLock.acquire();
            locked = true;
            mLazy = true;
            Camera camera = cameraInstance();
            if (camera == null){
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null){
                int[] range = adapterPreviewFps(7, parameters.getSupportedPreviewFpsRange());
                Log.i(TAG, "Preview fps:" + Arrays.toString(range));
                parameters.setPreviewFpsRange(range[0], range[1]);
                camera.setParameters(parameters);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }finally {
            if (locked){
                mCameraLock.release();
            }
        }
    }

    /**
     * Reverses lowerPreviewFps: clears lazy mode and sets the range nearest 15 fps, the target
     * open uses.
     */
    @Override
    public void higherPreviewFps() {
        boolean locked = false;
        try {
            mCameraLock.acquire();
            locked = true;
            mLazy = false;
            Camera camera = cameraInstance();
            if (camera == null){
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null){
                int[] range = adapterPreviewFps(15, parameters.getSupportedPreviewFpsRange());
                Log.i(TAG, "Preview fps:" + Arrays.toString(range));
                parameters.setPreviewFpsRange(range[0], range[1]);
                camera.setParameters(parameters);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }finally {
            if (locked){
                mCameraLock.release();
            }
        }
    }

    /**
     * Takes no lock; open sets the flag back to true and closeInternally to false.
     */
    @Override
    public void enablePreview(boolean enablePreview) {
        mPreviewEnabled = enablePreview;
    }

    /**
     * With a camera open the list comes from its parameters and facing is ignored; otherwise
     * CameraUtils is asked for the given facing. An empty list from the open camera, or an
     * interrupted wait for the lock, gives null.
     */
    @Override
    public List<Size> getSupportedPreviewSize(int facing) {
        boolean locked = false;
        try {
            mCameraLock.acquire();
            locked = true;
            Camera camera = cameraInstance();
            if (camera != null){
                Camera.Parameters parameters = camera.getParameters();
                List<Camera.Size> pictureSizeList = parameters.getSupportedPreviewSizes();
                if (ListUtils.isEmpty(pictureSizeList)){
                    return null;
                }
                return CameraUtils.formatSupportedPreviewSize(pictureSizeList);
            }else{
                return CameraUtils.getCameraSupportedPreviewSize(facing);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }finally {
            if (locked){
                mCameraLock.release();
            }
        }
        return null;
    }


}
