/*
 * Binds to CoreService when started, opens the peripherals a subclass declares it needs once the
 * binder arrives, and forwards their events to abstract handlers until stopped. Device events come
 * through EventBus: the presenter itself takes fingerprint, ID reader, card and error events, and
 * an inner subscriber takes barcode and distance events. Camera frames come through a CameraView
 * callback that builds a CameraSource from DeviceConfig. The shared mSkipEvent flag mutes most
 * handlers, and mCoreService gates every hardware call. Devices open in onServiceConnected and
 * close in stop() only while that binder is held, so start() must come first.
 */
package com.quanetia.android.common.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.service.CoreService;
import com.quanetia.android.common.service.ICoreService;
import com.quanetia.android.device.DeviceEventListener;
import com.quanetia.android.device.GenericDeviceEvent;
import com.quanetia.android.device.camera.CameraSource;
import com.quanetia.android.device.metadata.BarcodeEvent;
import com.quanetia.android.device.metadata.CameraEvent;
import com.quanetia.android.device.metadata.CardEvent;
import com.quanetia.android.device.metadata.DistanceDetectEvent;
import com.quanetia.android.device.metadata.FingerprintSensorEvent;
import com.quanetia.android.device.metadata.IdReaderEvent;
import com.quanetia.android.gui.widget.CameraView;
import com.quanetia.android.gui.widget.OnPreviewFrameAvailableListener;
import com.quanetia.android.util.Size;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class AbstractBiometricPresenter extends AbstractPresenter {

    private static final String TAG = "AbstractBiometricPresenter";

    /**
     * <p> The received event will be ignored when mSkipEvent is true. </p>
     */
    private boolean mSkipEvent = false;

    /**
     * Set by the CameraView through setOnFrameAvailableListener and called by the second preview
     * callback; while null, frames go unreported.
     */
    private OnPreviewFrameAvailableListener mOnFrameAvailableListener;

    private CameraSource mCameraSource;

    /**
     * Cleared when camera creation begins and set by release, so a retry loop that is already
     * waiting can see that the view gave up.
     */
    private AtomicBoolean mAttemptCloseCamera = new AtomicBoolean();

    /**
     * Recreated for each retry wait so that release can cut the current wait short.
     */
    private CountDownLatch mCameraOpenLatch;

    public abstract Context getContext();

    /**
     * These flags are read again on each open and each close, so a device is closed only if its
     * flag is still true when stop() runs.
     */
    public abstract boolean isCardRequired();

    public abstract boolean isFingerprintSensorRequired();

    public abstract boolean isIdReaderRequired();

    public abstract boolean isPrinterRequired();

    public abstract boolean isBarcodeScannerRequired();

    public abstract boolean isCameraRequired();

    public final boolean isDebugPreviewFrame() {
        return false;
    }

    /* Extends Presenter - start */
    @Override
    public final void start() {
        connectToService();
    }

    @Override
    public final void stop() {
        clearDisposable();
        // Devices are closed only if the service was connected, since disconnectFromCoreService
        // skips closing otherwise.
        disconnectFromCoreService();
    }

    /* Extends Presenter - end */

    private ICoreService mCoreService = null;

    private boolean mBound = false;

    /**
     * A null event answers true, and any event while mSkipEvent is set answers false. A non-camera
     * event is logged and answers false. Only CameraEvents reach onCameraEvent, whose result is
     * passed back.
     */
    private DeviceEventListener mPreviewFrameCallback = new DeviceEventListener() {
        @Override
        public boolean onEventDispatched(GenericDeviceEvent genericEvent) {
            if (genericEvent == null) {
                return true;
            }
            if (mSkipEvent) {
                return false;
            }
            if (genericEvent instanceof CameraEvent) {
                CameraEvent cameraEvent = (CameraEvent) genericEvent;
                return onCameraEvent(cameraEvent);
            } else {
                Log.w(TAG, "Invalid event for camera:" + genericEvent);
            }
            return false;
        }
    };

    /**
     * Ignores the event and only reports the current uptime, so frame timing reaches the view even
     * while mSkipEvent mutes onCameraEvent.
     */
    private DeviceEventListener mPreviewFrameCallback2 = new DeviceEventListener() {
        @Override
        public boolean onEventDispatched(GenericDeviceEvent genericEvent) {
            if (mOnFrameAvailableListener != null) {
                mOnFrameAvailableListener.onPreviewFrameAvailable(SystemClock.uptimeMillis());
            }
            return true;
        }
    };

    private CameraView.CameraCallback mCameraCallback = new CameraView.CameraCallback() {

        // Builds a CameraSource from the current DeviceConfig camera parameters and the given
        // texture and size, then starts it. On a first attempt a failed start is retried every 500
        // ms, up to 14 more times. A release during that period makes it return true at once. If
        // every try fails, it reports an ErrorEvent and returns false. With isRetry true it tries
        // once and returns that result without reporting.
        @Override
        public boolean onCameraSourceCreate(SurfaceTexture surfaceTexture, int width, int height, boolean isRetry) {
            // A flag left set by an earlier release would make the retry loop return at once.
            mAttemptCloseCamera.set(false);
            Context context = getContext();
            DeviceConfig.CameraParams params = DeviceConfig.getDefault().getCurrentCameraParams(context);
            Size previewSize = params.getPreviewSize();
            CameraSource.Builder builder = new CameraSource.Builder(context)
                    .setFacing(params.cameraFacing)
                    .setCameraIndex(DeviceConfig.getDefault().getCameraIndex(context))
                    .setSurfaceTexture(surfaceTexture)
                    .setSurfaceTextureSize(width, height)
                    .setAutoFocus(params.cameraAutoFocusEnabled)
                    .setFlipMirror(params.cameraFlipMirrorEnabled)
                    .setRequestedDisplayOrientation(params.cameraDisplayOrientation)
                    .setRequestedPreviewSize(previewSize.getWidth(), previewSize.getHeight())
                    .setPreviewFrameCallback(mPreviewFrameCallback)
                    .setPreviewFrameCallback2(mPreviewFrameCallback2);
            mCameraSource = builder.build();
            boolean started = mCameraSource.start();
            if (!started && !isRetry) {
                final int total = 7000;
                final int interval = 500;
                // 7000 / 500 = 14; the do-while decrements before testing, so the loop runs with
                // count 14 down to 1 and stops when it reaches 0.
                final int retryCount = total / interval;
                int count = retryCount;
                do {
                    // A fresh latch each round lets onCameraSourceRelease wake this wait early.
                    mCameraOpenLatch = new CountDownLatch(1);
                    try {
                        mCameraOpenLatch.await(interval, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Takes the callback object's lock, the same one release holds, so a start
                    // cannot interleave with stopping and releasing the source. Checking the flag
                    // inside the lock means no start runs on a source that was already released.
                    synchronized (this) {
                        if (mAttemptCloseCamera.get()) {
                            return true;
                        }
                        started = mCameraSource.start();
                    }
                } while (!started && --count > 0);
            }
            // Only a first attempt reports failure, passed straight to the subclass's onErrorEvent
            // and not through the bus.
            if (!started && !isRetry) {
                ErrorEvent errorEvent = new ErrorEvent(0, "Failed to open camera device");
                onErrorEvent(errorEvent);
            }
            return started;
        }

        @Override
        public Size getCameraSourcePreviewSize() {
            // Null before creation or after release.
            if (mCameraSource != null) {
                return mCameraSource.getPreviewSize();
            }
            return null;
        }

        @Override
        public int getPilotPosition() {
            return DeviceConfig.getDefault().getCameraPilotPosition(getContext());
        }

        // Sets the flag and opens the latch first so that a waiting retry loop returns. It then
        // stops and releases the source under the shared lock. A second call does nothing, because
        // the source is already null.
        @Override
        public void onCameraSourceRelease() {
            mAttemptCloseCamera.set(true);
            if (mCameraOpenLatch != null && mCameraOpenLatch.getCount() > 0) {
                mCameraOpenLatch.countDown();
            }
            synchronized (this) {
                if (mCameraSource != null) {
                    mCameraSource.stop();
                    mCameraSource.release();
                    mCameraSource = null;
                }
            }
        }

        @Override
        public int getCameraFacing() {
            if (mCameraSource != null) {
                return mCameraSource.getCameraFacing();
            }
            // Back-facing is assumed while no source exists.
            return Camera.CameraInfo.CAMERA_FACING_BACK;
        }

        @Override
        public boolean isTextureFlipMirrorNeeded() {
            DeviceConfig.CameraParams params = DeviceConfig.getDefault().getCurrentCameraParams(getContext());
            // Since && binds before ||, mirroring applies if textureViewFlipMirrorEnabled is set,
            // or when strict rotation is off, the screen is landscape and the camera faces back.
            // For example, flip false, strict false, landscape and back camera gives true; the
            // same in portrait gives false.
            return params.textureViewFlipMirrorEnabled
                    || !params.rotateTextureViewStrictly
                    && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK;
        }

        @Override
        public void setOnFrameAvailableListener(OnPreviewFrameAvailableListener listener) {
            mOnFrameAvailableListener = listener;
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to CoreService.IServiceBinder, which throws ClassCastException
            // for any other binder type; devices open only when the cast yields a non-null
            // service.
            mCoreService = CoreService.IServiceBinder.class.cast(service).getIService();
            if (mCoreService != null) {
                openBiometricDevice();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only drops the reference; bus registrations stay, and a later stop() skips closing
            // because the service is gone.
            mCoreService = null;
        }
    };

    private void connectToService() {
        Context context = getContext();
        if (context != null) {
            Intent intent = new Intent();
            intent.setClass(context, CoreService.class);
            // Starting the service as well as binding keeps CoreService alive after this presenter
            // unbinds, since a started service runs until it is stopped.
            context.startService(intent);
            // Keeps bindService's result so that stop() unbinds only a connection that was
            // actually bound.
            mBound = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void disconnectFromCoreService() {
        // closeBiometricDevice calls mCoreService without a null check, so nothing is closed
        // unless connected.
        if (mCoreService != null) {
            closeBiometricDevice();
        }
        Context context = getContext();
        if (mBound && context != null && mServiceConnection != null) {
            context.unbindService(mServiceConnection);
            mBound = false;
        }
        // Cleared even if onServiceDisconnected never ran, so the later proxy calls return their
        // not-connected results.
        mCoreService = null;
    }

    public ICoreService getCoreService() {
        return mCoreService;
    }

    /**
     * Returns null when no camera is needed, so no CameraSource is ever built.
     */
    public final CameraView.CameraCallback getCameraCallback() {
        if (isCameraRequired()) {
            return mCameraCallback;
        }
        return null;
    }

    /**
     * Barcode and distance events need no reader, so they reach the presenter through this
     * subscriber, registered on every connection, not through the presenter's own registration.
     */
    public final class BarcodeAndDistanceSubscriber {
        @Subscribe
        public void onEvent(DistanceDetectEvent event) {
            if (!mSkipEvent) {
                onDistanceDetectEvent(event);
            }
        }

        @Subscribe
        public void onEvent(BarcodeEvent event) {
            if (!mSkipEvent) {
                onBarcodeEvent(event);
            }
        }
    }

    private final BarcodeAndDistanceSubscriber mBarcodeAndDistanceSubscriber = new BarcodeAndDistanceSubscriber();

    /**
     * Runs on each connection. The isRegistered checks stop a repeat connection from registering
     * twice, which EventBus rejects with an exception. The presenter subscribes itself only if it
     * needs fingerprint, ID reader or card events; otherwise it also receives no ErrorEvents from
     * the bus. mSkipEvent is cleared last, so events resume after any earlier setSkipEvent(true).
     */
    private void openBiometricDevice() {
        if ((isIdReaderRequired() || isFingerprintSensorRequired() || isCardRequired()) && !EventBus.getDefault().isRegistered(AbstractBiometricPresenter.this)) {
            EventBus.getDefault().register(AbstractBiometricPresenter.this);
        }
        if (!EventBus.getDefault().isRegistered(mBarcodeAndDistanceSubscriber)) {
            EventBus.getDefault().register(mBarcodeAndDistanceSubscriber);
        }
        if (isCardRequired()) {
            mCoreService.openCardDeviceAsync();
        }
        if (isFingerprintSensorRequired()) {
            mCoreService.openFingerprintSensorAsync();
        }
        if (isIdReaderRequired()) {
            mCoreService.openIdReaderAsync();
        }
        if (isPrinterRequired()) {
            mCoreService.openPrinterAsync();
        }
        if (isBarcodeScannerRequired()) {
            mCoreService.openBarcodeScannerAsync();
        }
        mSkipEvent = false;
    }

    /**
     * Once both subscribers are unregistered, no bus events reach the presenter during closing.
     * The light is then forced off and distance detection is disabled through the service it still
     * holds.
     */
    private void closeBiometricDevice() {
        if (EventBus.getDefault().isRegistered(AbstractBiometricPresenter.this)) {
            EventBus.getDefault().unregister(AbstractBiometricPresenter.this);
        }
        if (EventBus.getDefault().isRegistered(mBarcodeAndDistanceSubscriber)) {
            EventBus.getDefault().unregister(mBarcodeAndDistanceSubscriber);
        }
        if (isCardRequired()) {
            mCoreService.closeCardDeviceAsync();
        }
        if (isFingerprintSensorRequired()) {
            mCoreService.closeFingerprintSensorAsync();
        }
        if (isIdReaderRequired()) {
            mCoreService.closeIdReaderAsync();
        }
        if (isPrinterRequired()) {
            mCoreService.closePrinterAsync();
        }
        if (isBarcodeScannerRequired()) {
            mCoreService.closeBarcodeScannerAsync();
        }
        forceLightOff();
        disableDistanceDetect();
    }

    /**
     * Fingerprint, ID reader and card events are dropped while mSkipEvent is set.
     */
    @Subscribe
    public void onEvent(FingerprintSensorEvent event) {
        if (!mSkipEvent) {
            onFingerprintSensorEvent(event);
        }
    }

    @Subscribe
    public void onEvent(IdReaderEvent event) {
        if (!mSkipEvent) {
            onIdReaderEvent(event);
        }
    }

    @Subscribe
    public void onEvent(CardEvent event) {
        if (!mSkipEvent) {
            onCardEvent(event);
        }
    }

    /**
     * Error events are never muted by mSkipEvent.
     */
    @Subscribe
    public void onEvent(ErrorEvent event) {
        onErrorEvent(event);
    }

    public abstract boolean onCameraEvent(CameraEvent event);

    public abstract boolean onDistanceDetectEvent(DistanceDetectEvent event);

    public abstract boolean onFingerprintSensorEvent(FingerprintSensorEvent event);

    public abstract boolean onIdReaderEvent(IdReaderEvent event);

    public abstract boolean onBarcodeEvent(BarcodeEvent event);

    public abstract boolean onErrorEvent(ErrorEvent event);

    public abstract boolean onCardEvent(CardEvent event);

    /**
     * Each hardware proxy here returns false when no service is bound, so false means either not
     * connected or a false answer from the service.
     */
    public final boolean openLock() {
        if (mCoreService != null) {
            return mCoreService.openLock();
        }
        return false;
    }

    public final boolean closeLock() {
        if (mCoreService != null) {
            return mCoreService.closeLock();
        }
        return false;
    }

    public final boolean openDoorSensor() {
        if (mCoreService != null) {
            return mCoreService.openDoorSensor();
        }
        return false;
    }

    public final boolean closeDoorSensor() {
        if (mCoreService != null) {
            return mCoreService.closeDoorSensor();
        }
        return false;
    }

    public final boolean isLightOff() {
        if (mCoreService != null) {
            return mCoreService.isLightOff();
        }
        return false;
    }

    public final boolean isightOn() {
        if (mCoreService != null) {
            return mCoreService.isLightOn();
        }
        return false;
    }

    /**
     * With no bound service, a broadcast is sent instead. True then means only that the broadcast
     * went out, not that the light changed.
     */
    public final boolean lightOn() {
        if (mCoreService != null) {
            return mCoreService.lightOn();
        } else {
            if (getContext() != null) {
                getContext().sendBroadcast(new Intent("com.quanetia.android.core.action.LIGHT_ON"));
                return true;
            }
            return false;
        }
    }

    public final boolean lightOff() {
        if (mCoreService != null) {
            return mCoreService.lightOff();
        } else {
            if (getContext() != null) {
                getContext().sendBroadcast(new Intent("com.quanetia.android.core.action.LIGHT_OFF"));
                return true;
            }
            return false;
        }
    }

    /**
     * Unlike lightOff, this has no broadcast fallback.
     */
    public final boolean forceLightOff() {
        if (mCoreService != null) {
            return mCoreService.forceLightOff();
        }
        return false;
    }

    public final boolean enableDistanceDetect() {
        if (mCoreService != null) {
            return mCoreService.enableDistanceDetect();
        }
        return false;
    }

    public final boolean disableDistanceDetect() {
        if (mCoreService != null) {
            return mCoreService.disableDistanceDetect();
        }
        return false;
    }

    /**
     * Dropped without notice when no service is bound, as playTts is.
     */
    public final void wiegandOut(String data) {
        if (mCoreService != null) {
            mCoreService.wiegandOut(data);
        }
    }

    public boolean isSkipEvent() {
        return mSkipEvent;
    }

    /**
     * openBiometricDevice resets this to false on each connection. Camera events and the barcode
     * and distance subscriber honor it. Error events and the second frame callback ignore it.
     */
    public void setSkipEvent(boolean skipEvent) {
        mSkipEvent = skipEvent;
    }

    public void playTts(String text) {
        if (mCoreService != null) {
            mCoreService.playTts(text);
        }
    }

    public void playTts(String text, int delayMs) {
        if (mCoreService != null) {
            mCoreService.playTts(text, delayMs);
        }
    }
}
