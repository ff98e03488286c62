/*
 * Stand-in for XCL-Charts' org.xclcharts.event.click.ArcPosition (not served on Maven Central):
 * where one slice of a ring was drawn, for hit tests.
 */
package org.xclcharts.event.click;

public class ArcPosition {
    private final int dataID;
    private final float startAngle;
    private final float sweepAngle;

    public ArcPosition(int dataID, float startAngle, float sweepAngle) {
        this.dataID = dataID;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    public int getDataID() {
        return dataID;
    }

    /** Whether an angle in degrees (0..360, clockwise from 3 o'clock) lies in this slice. */
    public boolean containsAngle(float angle) {
        float offset = ((angle - startAngle) % 360f + 360f) % 360f;
        return offset < sweepAngle;
    }
}
