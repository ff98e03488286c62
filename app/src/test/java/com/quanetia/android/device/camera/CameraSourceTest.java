/*
 * Robolectric test that starts CameraSource the way the screens do, with a frame callback and a
 * second tick callback, and pushes one preview frame through the shadow camera. The frame is
 * written into the buffer the device queued, delivered with invokePreviewCallback, and checked
 * field by field and byte by byte in the CameraEvent. The camera info registered with ShadowCamera
 * is static, so it is cleared after each test. Without it, start must fail.
 */
package com.quanetia.android.device.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.quanetia.android.device.DeviceEventListener;
import com.quanetia.android.device.GenericDeviceEvent;
import com.quanetia.android.device.metadata.CameraEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The camera started through CameraSource the way the biometric screens start it; preview frames
 * reach the frame callback as camera events.
 */
@RunWith(RobolectricTestRunner.class)

public class CameraSourceTest {
    /**
     * Kept in a field so stopCamera can stop it even when an assertion fails.
     */
    private CameraSource mSource;
    /**
     * Counts calls to the second frame callback; one frame must give exactly one tick.
     */
    private int mFrameTicks;

    @After
    public void stopCamera() {
        if (mSource != null) {
            mSource.stop();
        }
        // ShadowCamera info is static; clearing it leaves noCameraMeansNoStart with no camera
        // registered.
        ShadowCamera.clearCameraInfo();
    }

    private CameraSource build(DeviceEventListener callback) {
        return new CameraSource.Builder(RuntimeEnvironment.getApplication())
                .setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)
                .setCameraIndex(-1)
                .setSurfaceTexture(new SurfaceTexture(0))
                .setSurfaceTextureSize(640, 480)
                .setRequestedDisplayOrientation(0)
                .setRequestedPreviewSize(640, 480)
                .setPreviewFrameCallback(callback)
                .setPreviewFrameCallback2(new DeviceEventListener() {
                    @Override
                    public boolean onEventDispatched(GenericDeviceEvent event) {
                        mFrameTicks++;
                        return true;
                    }
                })
                .build();
    }

    @Test
    public void previewFramesReachTheCallback() {
        // A front camera with orientation 0 is registered at id 0 before start, so the source has
        // a camera to open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 0;
        ShadowCamera.addCameraInfo(0, info);
        final List<CameraEvent> events = new ArrayList<>();
        final List<byte[]> frames = new ArrayList<>();
        mSource = build(new DeviceEventListener() {
            @Override
            public boolean onEventDispatched(GenericDeviceEvent event) {
                CameraEvent e = (CameraEvent) event;
                events.add(e);
                frames.add(Arrays.copyOf(e.getNv21ImageBuf(), e.getNv21ImageBuf().length));
                return true;
            }
        });
        assertTrue(mSource.start());

        // The size is read back from the manager, not assumed, because the expected buffer length
        // depends on the size actually set.
        int width = CameraDeviceManager.getInstance().getPreviewWidth();
        int height = CameraDeviceManager.getInstance().getPreviewHeight();
        // The private field device and method cameraInstance are reached by name, so renaming
        // either breaks this test.
        Object device = ReflectionHelpers.getField(CameraDeviceManager.getInstance(), "device");
        Camera camera = ReflectionHelpers.callInstanceMethod(device, "cameraInstance");
        // the camera fills the buffer the device queued, then calls back with it
        List<byte[]> queued = shadowOf(camera).getAddedCallbackBuffers();
        // The last queued callback buffer is the one filled for the next frame.
        byte[] buffer = queued.get(queued.size() - 1);
        // NV21 holds width*height luma bytes plus half that in interleaved chroma, e.g. 640x480
        // gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // i*7 truncated to a byte gives each position a value that depends on where it is, so
            // a shifted or reordered copy fails the byte comparison.
            frame[i] = (byte) (i * 7);
        }
        // Copies only as much as fits when the queued buffer is shorter than the frame.
        System.arraycopy(frame, 0, buffer, 0, Math.min(frame.length, buffer.length));
        // The callback runs synchronously on the test thread, so the assertions can follow at
        // once.
        shadowOf(camera).invokePreviewCallback(buffer);

        assertEquals(1, mFrameTicks);
        assertEquals(1, events.size());
        CameraEvent event = events.get(0);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, event.getFacing());
        // The listener stored a copy of each frame at the moment of delivery, so these checks see
        // the bytes as they were handed over.
        assertEquals(width * height * 3 / 2, frames.get(0).length);
        assertEquals(width, event.getWidth());
        assertEquals(height, event.getHeight());
        assertArrayEquals(frame, frames.get(0));
    }

    @Test
    public void noCameraMeansNoStart() {
        // No camera info is registered, so start must return false; a null frame callback is
        // accepted when building.
        mSource = build(null);
        assertFalse(mSource.start());
    }
}
