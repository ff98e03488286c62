package facesdk.face;

/**
 * A set of face features for 1:N identification, held natively under handle.
 */
public class FaceGroup {
    public long handle;

    public FaceGroup() {
    }
}
