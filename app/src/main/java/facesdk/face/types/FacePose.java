package facesdk.face.types;

/**
 * Head pose angles in degrees.
 */
public class FacePose {
    public float pitch;
    public float yaw;
    public float roll;

    public FacePose() {
    }
}
