package com.quanetia.android.device.utils;

import android.hardware.Camera;

import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera tool used by the framework
 *
 */
public class CameraUtils
{
    private CameraUtils()
    {
    }

    /**
     * Get number of cameras
     *
     * @return 0 Indicates that no camera was found
     */
    public static int getCameraCount()
    {
        return Camera.getNumberOfCameras();
    }

    /**
     * <p>
     * Description : get all the camera information that can use
     *
     * @return All camera information, null if none are available
     */
    public static List<Camera.CameraInfo> getCameraInfo()
    {
        int count = getCameraCount();
        // Callers get null rather than an empty list when there is no camera.
        if (count <= 0) {
            return null;
        }
        List<Camera.CameraInfo> cameraInfoList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // A new CameraInfo is needed on each pass because getCameraInfo fills the object it is
            // given, so reusing one would make every entry the same object.
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            cameraInfoList.add(cameraInfo);
        }
        return cameraInfoList;
    }

    /**
     * Get the default camera facing
     * @return the facing of the only camera, 0 if there is not exactly one camera
     */
    public static int getDefaultCameraFacing()
    {
        int count = Camera.getNumberOfCameras();
        // With zero or several cameras this returns 0, the same value as CAMERA_FACING_BACK.
        if (count == 1) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            return info.facing;
        } else {
            return 0;
        }
    }

    /**
     * <p>
     * Description : Filter out sizes that are too small and duplicates
     *
     * @param sizes the sizes reported by the camera
     * @return the remaining sizes
     */
    public static List<Size> formatSupportedPreviewSize(List<Camera.Size> sizes)
    {
        // Sizes below the 640 x 480 pixel count are dropped and an exact 640 x 480 is kept; for
        // example 320 x 240 = 76800 is dropped.
        final double DEFAULT_MIN_IMAGE_SIZE = 307200;//640 * 480
        List<com.quanetia.android.util.Size> supportedPreviewSize = new ArrayList<>();
        for (Camera.Size s : sizes) {
            if (s.width * s.height < DEFAULT_MIN_IMAGE_SIZE) {
                continue;
            }
            com.quanetia.android.util.Size size = new com.quanetia.android.util.Size(s.width, s.height);
            // Duplicates are judged by Size.equals; the first occurrence keeps its place in the
            // order the camera reported.
            if (supportedPreviewSize.contains(size)) {
                continue;
            }
            supportedPreviewSize.add(size);
        }
        return supportedPreviewSize;
    }

    /**
     * <p>
     * Description : used to filter out camera sizes supported by the device
     *
     * @param facing : 0 represents the rear camera, 1 represents the front camera
     * @return The camera sizes, null if none are available or the camera cannot be opened
     */
    public static List<Size> getCameraSupportedPreviewSize(int facing)
    {
        int count = getCameraCount();
        if (count <= 0) {
            return null;
        }
        // falls back to the first camera when none has the requested facing
        int id = 0;
        // The first camera with the requested facing wins.
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        Camera camera = null;
        List<Size> supportedSizeList;
        try {
            // Opening fails if the camera is in use; the catch turns that into a null result.
            camera = Camera.open(id);
            List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
            if (ListUtils.isEmpty(sizes)) {
                return null;
            }
            supportedSizeList = formatSupportedPreviewSize(sizes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Releasing in finally frees the camera on every path, including the early null
            // return, so later opens of the same camera are not blocked.
            if (camera != null) {
                try {
                    camera.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return supportedSizeList;
    }
}
