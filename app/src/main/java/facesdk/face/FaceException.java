package facesdk.face;

/**
 * Thrown by FaceSDKHandler for invalid arguments or a failed engine call.
 */
public class FaceException extends Exception {
    public FaceException(String message) {
        super(message);
    }
}
