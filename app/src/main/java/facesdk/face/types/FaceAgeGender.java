package facesdk.face.types;

/**
 * Estimated age in years and gender (0 female, 1 male).
 */
public class FaceAgeGender {
    public int age;
    public int gender;

    public FaceAgeGender() {
    }
}
