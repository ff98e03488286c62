/*
 * Chooses which face engine implementation to hand out. getDefaultEngine tests the fixed flags in
 * the order 5.6, 3.3, 5.0 and only then falls back to the id stored by setEngineId; because
 * isLiveFace56 returns true, it always resolves to the 5.6 engine. getEngine maps an id to a
 * creator in FaceEngineFactoryImpl.
 */
package com.quanetia.android.biometric.recognizer;

public final class FaceEngineFactory {

    public static final int FACE_ENGINE_LIVE_FACE_5_0 = 0;
    public static final int FACE_ENGINE_LIVE_FACE_3_3 = 1;
    public static final int FACE_ENGINE_LIVE_FACE_5_6 = 2;
    public static final int FACE_ENGINE_UNKNOWN = -1;

    /**
     * Read only by the fallback branch of getDefaultEngine.
     */
    private static int sId = FACE_ENGINE_LIVE_FACE_3_3;

    public static void setEngineId(int id) {
        sId = id;
    }

    /**
     * Returns null for an unmatched id such as FACE_ENGINE_UNKNOWN, or when creation throws.
     */
    public static AbstractFaceEngine getEngine(int id) {
        try {
            if (id == FACE_ENGINE_LIVE_FACE_3_3) {
                return FaceEngineFactoryImpl.getEngine33();
            } else if (id == FACE_ENGINE_LIVE_FACE_5_0) {
                return FaceEngineFactoryImpl.getEngine50();
            } else if (id == FACE_ENGINE_LIVE_FACE_5_6) {
                return FaceEngineFactoryImpl.getEngine56();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AbstractFaceEngine getDefaultEngine() {
        if (isLiveFace56()) {
            return getEngine(FACE_ENGINE_LIVE_FACE_5_6);
        } else if (isLiveFace33()) {
            return getEngine(FACE_ENGINE_LIVE_FACE_3_3);
        } else if (isLiveFace50()) {
            return getEngine(FACE_ENGINE_LIVE_FACE_5_0);
        } else {
            return getEngine(sId);
        }
    }

    public static boolean isLiveFace33() {
        return false;
    }

    public static boolean isLiveFace50() {
        return false;
    }

    public static boolean isLiveFace56() {
        return true;
    }

}
