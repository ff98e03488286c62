package facesdk.face;

/**
 * One face found by FaceNative: its box in image coordinates and the native handle of its data,
 * released by FaceNative.releaseFace.
 */
public class Face {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public long handle;

    public Face() {
    }
}
