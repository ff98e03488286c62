/*
 * Loads six model files from the app's assets into byte arrays and holds them in one object that
 * FaceNative.init takes. initModels reads every path through readModel and returns null unless all
 * six reads succeed, so callers get either a full set or nothing. readModel sizes its buffer from
 * the stream's available() count and fills it with repeated reads. readModel2 reads the same way a
 * path is opened but collects the bytes in 8 KiB chunks.
 */
package facesdk.face;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FaceModels {
    private static final String DEBUG_TAG = "FaceModels";
    /**
     * Each field holds one model file's full bytes; the constructor stores the caller's arrays as
     * given, without copying.
     */
    private byte[] detectModel;
    private byte[] poseModel;
    private byte[] blurModel;
    private byte[] featureModel;
    private byte[] livenessModel;
    private byte[] ageGenderModel;

    public FaceModels(byte[] detectModel, byte[] poseModel, byte[] blurModel, byte[] featureModel, byte[] livenessModel, byte[] ageGenderModel) {
        this.detectModel = detectModel;
        this.poseModel = poseModel;
        this.blurModel = blurModel;
        this.featureModel = featureModel;
        this.livenessModel = livenessModel;
        this.ageGenderModel = ageGenderModel;
    }

    public static FaceModels initModels(
            Context context,
            String detectModelPath,
            String poseModelPath,
            String blurModelPath,
            String featureModePath,
            String livenessModelPath,
            String ageGenderModelPath
    ) {
        AssetManager assetManager = context.getAssets();
        byte[] detectModel = readModel(assetManager, detectModelPath);
        byte[] poseModel = readModel(assetManager, poseModelPath);
        byte[] blurModel = readModel(assetManager, blurModelPath);
        byte[] featureModel = readModel(assetManager, featureModePath);
        byte[] livenessModel = readModel(assetManager, livenessModelPath);
        byte[] ageGenderModel = readModel(assetManager, ageGenderModelPath);
        // All six reads run before this check, so one missing file still costs reading the others,
        // and no partial FaceModels is built.
        if (detectModel == null || poseModel == null || blurModel == null || featureModel == null || livenessModel == null || ageGenderModel == null) {
            return null;
        }
        return new FaceModels(detectModel, poseModel, blurModel, featureModel, livenessModel, ageGenderModel);
    }

    private static byte[] readModel(AssetManager assetManager, String modelPath) {
        byte[] modelBuffer = null;
        InputStream detectModelIS = null;

        try {
            detectModelIS = assetManager.open(modelPath);
            // The buffer length is whatever available() reports right after opening; the loop
            // reads exactly that many bytes. If it reports 0, an empty array is returned, not
            // null.
            modelBuffer = new byte[detectModelIS.available()];
            int offset = 0;
            // read may return fewer bytes than asked. For a 10000-byte buffer whose first read
            // returns 4096, the next call asks for 5904 bytes at offset 4096.
            while (offset < modelBuffer.length) {
                int count = detectModelIS.read(modelBuffer, offset, modelBuffer.length - offset);
                // A negative count means the stream ended early; throwing sends control to the
                // catch so the caller gets null rather than a zero-padded buffer.
                if (count < 0) {
                    throw new IOException("unexpected end of " + modelPath);
                }
                offset += count;
            }
        } catch (IOException e) {
            // Any failure, including a missing asset, becomes null with no log line.
            modelBuffer = null;
        } finally {
            // A failed close is only logged and does not change the returned buffer.
            if (detectModelIS != null) {
                try {
                    detectModelIS.close();
                } catch (IOException e) {
                    Log.e(DEBUG_TAG, "readModels error");
                }
            }
        }
        return modelBuffer;
    }

    /**
     * Unlike readModel, this does not rely on available(); the output buffer grows until read
     * returns 0 or less.
     */
    private static byte[] readModel2(AssetManager assetManager, String modelPath) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] data = new byte[8192];
        int count = -1;
        InputStream detectModelIS = null;

        try {
            detectModelIS = new BufferedInputStream(assetManager.open(modelPath));
            while((count = detectModelIS.read(data,0,data.length)) > 0) {
                bos.write(data, 0, count);
            }
            bos.flush();
        } catch (IOException e) {
            // The finally block still closes both streams before this null is returned.
            return null;
        } finally {

            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (detectModelIS != null) {
                try {
                    detectModelIS.close();
                } catch (IOException e) {
                    Log.e(DEBUG_TAG, "readModels error");
                }
            }
        }
        // Closing a ByteArrayOutputStream has no effect, so its bytes are still readable here.
        return bos.toByteArray();
    }
}
