/*
 * Creates engines by version; the 5.6 creator returns a new LiveFace56Engine on every call, while
 * the others return null.
 */
package com.quanetia.android.biometric.recognizer;

import com.quanetia.android.biometric.recognizer.impl.LiveFace56Engine;

public final class FaceEngineFactoryImpl {
    public static AbstractFaceEngine getEngine33() {
        return null;
    }

    public static AbstractFaceEngine getEngine50() {
        return null;
    }

    public static AbstractFaceEngine getEngine56() {
        return new LiveFace56Engine();
    }
}
