package facesdk.face.types;

/**
 * Best match of a 1:N identification: the id the feature was inserted with and its score (0..1).
 */
public class FaceCompareResult {
    public long idx;
    public float score;

    public FaceCompareResult() {
    }
}
