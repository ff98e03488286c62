/*
 * Declares the JNI entry points of the native "facesdk" library, which loads when this class is
 * first used. The calls cover lifecycle (init with FaceModels, release), detection of Face arrays
 * from a Bitmap or NV21 frame, per-face attributes and feature extraction, and FaceGroup
 * management for matching a feature against stored ones keyed by long ids.
 */
package facesdk.face;

import android.graphics.Bitmap;

import facesdk.face.types.FaceAgeGender;
import facesdk.face.types.FaceCompareResult;
import facesdk.face.types.FacePose;

public class FaceNative {

    static {
        // If the library cannot be loaded, the first use of this class fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("facesdk");
    }

    public static native boolean init(FaceModels models);
    public static native boolean release();

    public static native Face[] detectFromBitmap(Bitmap bitmap, int orientation);
    public static native Face[] detectFromNV21(byte[] data, int width, int height, int orientation);
    /**
     * FaceSDKHandler.releaseAllFace calls this once for each Face returned by detection.
     */
    public static native void releaseFace(Face face);

    public static native float getBlurAttribute(Face faces);
    public static native FacePose getPoseAttribute(Face faces);
    public static native FaceAgeGender getAgeGenderAttribute(Face faces);
    public static native byte[] extract(Face faces);
    public static native float getLiveness(Face faces);

    public static native FaceGroup createFaceGroup();
    public static native boolean releaseFaceGroup(FaceGroup group);
    public static native boolean resetFaceFaceGroup(FaceGroup group);

    /**
     * Takes two arrays produced by extract and returns a float that FaceSDKHandler documents as a
     * confidence.
     */
    public static native float compare(byte[] feature1, byte[] feature2);
    public static native boolean insertFaceGroup(byte[] feature, long id, FaceGroup group);
    public static native boolean removeFaceGroup(long id, FaceGroup group);
    public static native FaceCompareResult identifyFromFaceGroup(byte[] feature, FaceGroup group);
    public static native int getFaceGroupCount(FaceGroup group);

}
