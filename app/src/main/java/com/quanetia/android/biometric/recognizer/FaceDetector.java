/*
 * A lazily created singleton wraps one native face-detection context. initialize opens the context
 * handle and applies a fixed set of tuning parameters. detectFace converts a YUV420sp frame into a
 * reused BGR buffer and asks the native detector whether a face is present. cleanup releases both
 * the buffer and the handle. The parameter and detection methods return false or null while the
 * handle is zero, so initialize must succeed before they do any work.
 */
package com.quanetia.android.biometric.recognizer;

import com.quanetia.android.graphics.ImageConverter;
import com.quanetia.biometric.ZKFaceDetectService;

public final class FaceDetector {
    /**
     * Volatile so that a thread taking the unsynchronized fast path in getInstance sees a fully
     * constructed instance.
     */
    private static volatile FaceDetector sInstance = null;
    private long mHandle = 0L;
    /**
     * Conversion target kept between frames, so it is reallocated only when the frame size
     * changes.
     */
    private byte[] mBgrBuffer = null;

    //parameter
    public static final int PARAM_CODE_FACE_MIN_WIDTH = 0x0001;
    public static final int PARAM_CODE_FACE_SCALE_FACTOR = 0x0006;

    private FaceDetector() {

    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static FaceDetector getInstance() {
        if (sInstance == null) {
            synchronized (FaceDetector.class) {
                if (sInstance == null) {
                    sInstance = new FaceDetector();
                }
            }
        }
        return sInstance;
    }

    public boolean initialize() {
        mHandle = ZKFaceDetectService.createContext();
        if (mHandle != 0) {
            //设置检测的最小人脸宽度为80, 默认值为80
            ZKFaceDetectService.setParameter(mHandle, PARAM_CODE_FACE_MIN_WIDTH, String.valueOf(80));
            //设置检测的最大人脸宽度为640, 默认值为640
            ZKFaceDetectService.setParameter(mHandle, 2, String.valueOf(640));
            /*
             * 设置检测的最小人脸宽度与检测器当前帧处理图像宽度的比值, 默认值为0.6
             * 例如, 若当前帧图像宽度为640, 则此比值形成的最小人脸尺寸为640 * 0.6 = 384.
             */
            ZKFaceDetectService.setParameter(mHandle, 3, String.valueOf(0.6));
            /*
             * 设置检测的最大人脸宽度与检测器当前帧处理图像宽度的比值, 默认值为0.6
             * 例如, 若当前帧图像宽度为640, 则此比值形成的最大人脸尺寸为640 * 0.6 = 384.
             */
            ZKFaceDetectService.setParameter(mHandle, 4, String.valueOf(0.6));
            /*
             * 设置后处理使用NMS方法, 默认值为0.7
             * 人脸过多或过大时, 调小该阈值比较有效. 检测人脸尺寸减小时, 调大该阈值效果明显.
             */
            ZKFaceDetectService.setParameter(mHandle, 5, String.valueOf(0.7));
            /*
             * 该阈值与参数值ZKFD_CMD_INDEX_FACERECT_SCALE_FACTOR一起决定人脸大小,
             * 同样的人脸尺寸和高宽比情况下, 调大该阈值, 则检测器能检测到的人脸朝向将变小, 否则人脸的朝向将变大, 默认值为0.71.
             */
            ZKFaceDetectService.setParameter(mHandle, 6, String.valueOf(0.71));
            //设置连续多少帧丢失人脸后重启检测器再进行检测.
            ZKFaceDetectService.setParameter(mHandle, 7, String.valueOf(10));
        }
        // The result depends only on whether the context was created; the return codes of the
        // setParameter calls above are ignored.
        return (mHandle != 0L);
    }

    public boolean setParameter(int code, String value) {
        if (mHandle == 0L) {
            return false;
        }
        if (ZKFaceDetectService.setParameter(mHandle, code, value) != 0) {
            return false;
        }
        return true;
    }

    public String getParameter(int code) {
        if (mHandle == 0L) {
            return null;
        }
        return ZKFaceDetectService.getParameter(mHandle, code);
    }

    public boolean detectFace(byte[] image, int width, int height) {
        if (mHandle == 0L) {
            return false;
        }
        int[] out = new int[1];
        // Three bytes per pixel for BGR, e.g. a 640x480 frame needs 640 * 480 * 3 = 921600 bytes.
        int length = width * height * 3;
        if (mBgrBuffer == null || mBgrBuffer.length != length) {
            try {
                // If allocation fails, detection for this frame is reported as no face rather than
                // throwing.
                mBgrBuffer = new byte[length];
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return false;
            }
        }
        ImageConverter.YUV420sp2BGR(image, mBgrBuffer, width, height);
        // A nonzero return code counts as failure; otherwise a positive value written into out[0]
        // is taken as a detected face.
        if (ZKFaceDetectService.detect(mHandle, mBgrBuffer, width, height, null, out) != 0) {
            return false;
        }
        return out[0] > 0;
    }

    /**
     * May be called more than once; zeroing the handle makes later calls return false or null
     * until initialize runs again.
     */
    public void cleanup() {
        mBgrBuffer = null;
        if (mHandle != 0L) {
            ZKFaceDetectService.closeContext(mHandle);
            mHandle = 0L;
        }
    }
}
