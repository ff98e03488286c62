/*
 * Stand-in for XCL-Charts' org.xclcharts.renderer.XEnum (not served on Maven Central): only the
 * constants this project uses.
 */
package org.xclcharts.renderer;

public class XEnum {
    public enum LabelSaveType {
        NONE, ONLYPOSITION, ALL
    }

    public enum SliceLabelStyle {
        INSIDE, OUTSIDE, HIDE
    }
}
