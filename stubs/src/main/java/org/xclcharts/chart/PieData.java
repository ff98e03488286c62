/*
 * Stand-in for XCL-Charts' org.xclcharts.chart.PieData (not served on Maven Central): one slice
 * of a pie or ring chart. Only the members this project calls.
 */
package org.xclcharts.chart;

public class PieData {
    private String key;
    private String label;
    private double percentage;
    private int sliceColor;

    public PieData(String key, String label, double percentage, int color) {
        this.key = key;
        this.label = label;
        this.percentage = percentage;
        this.sliceColor = color;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public int getSliceColor() {
        return sliceColor;
    }
}
