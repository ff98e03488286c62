package facesdk.face;

import android.graphics.Bitmap;
import android.util.Log;

import facesdk.face.types.FaceAgeGender;
import facesdk.face.types.FaceCompareResult;
import facesdk.face.types.FacePose;

/**
 * Validates arguments and throws FaceException before any call crosses into FaceNative. Native
 * results are returned unchanged.
 */
public class FaceSDKHandler {
    private static final String DEBUG_TAG = "FaceSDKHandler";

    /**
     * 初始化 需要APP在启动时调用init接口
     * @param models models
     * @return result
     */
    public static boolean init(FaceModels models) {
        // initModels returns null when any asset fails to load. This turns that case into a false
        // result instead of handing null to native code.
        if (models == null) {
            Log.e(DEBUG_TAG, "models is null");
            return false;
        }
        return FaceNative.init(models);
    }

    /***
     * 释放 模型资源
     * @return result
     */
    public static boolean release() {
        return FaceNative.release();
    }

    /**
     * 释放人脸
     * @param faces faces
     */
    public static void releaseAllFace(Face[] faces) throws FaceException {
        // An empty array is rejected just like null, so check a detection result's length before
        // releasing it.
        if (faces == null || faces.length == 0) {
            throw new FaceException("faces is null");
        }
        // Elements are not checked, so a null entry is passed to native code as is.
        for (Face face: faces) {
            FaceNative.releaseFace(face);
        }
    }
    /**
     * 从Bitmap读取人脸 需要APP调用获取人脸属性
     * @param bitmap 传入的图片参数
     * @return faces数组
     */
    public static Face[] detectFromBitmap(Bitmap bitmap, int orientation) throws FaceException {
        if (bitmap == null) {
            throw new FaceException("bitmap is null");
        }
        return FaceNative.detectFromBitmap(bitmap, orientation);
    }

    /**
     * 从nv21中读取人脸 需要APP调用获取人脸属性
     * @param data nv21_data
     * @param width data width
     * @param height data height
     * @param orientation 方向
     * @return faces
     * @throws FaceException FaceException
     */
    public static Face[] detectFromNV21(byte[] data, int width, int height, int orientation) throws FaceException {
        // NV21 holds a full-size Y plane followed by interleaved VU samples at quarter resolution.
        // So width and height must be even, and the buffer must be exactly width*height*3/2 bytes:
        // 640x480 needs 460800. Dividing before multiplying stays exact because width*height is
        // even here.
        if (data == null || (width & 1) != 0 || (height & 1) != 0 || (data.length != (width * height / 2 * 3))) {
            throw new FaceException("data invalid");
        }
        return FaceNative.detectFromNV21(data, width, height, orientation);
    }

    /**
     * 获取清晰度
     * @param face face
     * @return result
     * @throws FaceException FaceException
     */
    public static float getBlurAttribute(Face face) throws FaceException {
        if (face == null) {
            throw new FaceException("face is null");
        }
        return FaceNative.getBlurAttribute(face);
    }

    /**
     * 获取角度
     * @param face face
     * @return face pose
     * @throws FaceException FaceException
     */
    public static FacePose getPoseAttribute(Face face) throws FaceException {
        if (face == null) {
            throw new FaceException("face is null");
        }
        return FaceNative.getPoseAttribute(face);
    }

    /**
     * 获取年龄和性别
     * @param face face
     * @return result
     * @throws FaceException FaceException
     */
    public static FaceAgeGender getAgeGenderAttribute(Face face) throws FaceException {
        if (face == null) {
            throw new FaceException("face is null");
        }
        return FaceNative.getAgeGenderAttribute(face);
    }

    /**
     * 获取特征值
     * @param face face
     * @return 人脸特征值数据
     */
    public static byte[] extract(Face face) throws FaceException {
        if (face == null) {
            throw new FaceException("face is null");
        }
        return FaceNative.extract(face);
    }

    /**
     * 获取活体检测
     * @param face face
     * @return liveness
     */
    public static float getLiveness(Face face) throws FaceException {
        if (face == null) {
            throw new FaceException("face is null");
        }
        return FaceNative.getLiveness(face);
    }

    /**
     * 特征值比对
     * @param feature1 feature1
     * @param feature2 feature2
     * @return confidence
     */
    public static float compare(byte[] feature1, byte[] feature2) throws FaceException {
        if (feature1 == null || feature2 == null) {
            throw new FaceException("feature is null");
        }
        return FaceNative.compare(feature1, feature2);
    }

    /**
     * 特征值识别
     * @param targetFeature targetFeature
     * @param faceGroup faceGroup
     * @return FaceCompareResult
     */
    public static FaceCompareResult identifyFromFaceGroup(byte[] targetFeature, FaceGroup faceGroup) throws FaceException {
        // The group is checked first, so when both arguments are null the message names the group.
        if (faceGroup == null) {
            throw new FaceException("group is null");
        }
        if (targetFeature == null) {
            throw new FaceException("target feature is null");
        }
        return FaceNative.identifyFromFaceGroup(targetFeature, faceGroup);
    }

    /**
     * 创造一个FaceGroup
     * @return FaceGroup
     */
    public static FaceGroup createFaceGroup() throws FaceException {
        // Nothing is validated here. The native result is passed on without a null check.
        return FaceNative.createFaceGroup();
    }

    /**
     * 插入特征值到FaceGroup
     * @param feature feature
     * @param id ID
     * @return true false
     */
    public static boolean insertFaceGroup(byte[] feature, long id, FaceGroup faceGroup) throws FaceException {
        if (feature == null) {
            throw new FaceException("feature is null");
        }
        if (faceGroup == null) {
            throw new FaceException("group is null");
        }
        // The id given here is the one removeFaceGroup takes to delete this entry.
        return FaceNative.insertFaceGroup(feature, id, faceGroup);
    }

    /**
     * 根据ID从FaceGroup中删除一个对象
     * @param id ID
     * @param faceGroup faceGroup
     * @return true false
     */
    public static boolean removeFaceGroup(long id, FaceGroup faceGroup) throws FaceException {
        if (faceGroup == null) {
            throw new FaceException("group is null");
        }
        return FaceNative.removeFaceGroup(id, faceGroup);
    }

    /**
     * 获取当前FaceGroup的人数
     * @param faceGroup FaceGroup
     * @return result
     * @throws FaceException FaceException
     */
    public static int getFaceGroupCount(FaceGroup faceGroup) throws FaceException {
        if (faceGroup == null) {
            throw new FaceException("group is null");
        }
        return FaceNative.getFaceGroupCount(faceGroup);
    }

    /**
     * 重置FaceGroup
     * @param faceGroup faceGroup
     * @return true false
     * @throws FaceException FaceException
     */
    public static boolean resetFaceGroup(FaceGroup faceGroup) throws FaceException {
        if (faceGroup == null) {
            throw new FaceException("group is null");
        }
        // Delegates to the native method named resetFaceFaceGroup.
        return FaceNative.resetFaceFaceGroup(faceGroup);
    }

    /**
     * 释放FaceGroup
     * @param faceGroup FaceGroup
     * @return true false
     * @throws FaceException FaceException
     */
    public static boolean releaseFaceGroup(FaceGroup faceGroup) throws FaceException {
        if (faceGroup == null) {
            throw new FaceException("group is null");
        }
        return FaceNative.releaseFaceGroup(faceGroup);
    }
}
