// Stand-in for MPAndroidChart 1.x's LineDataSet: the entries of one line, its label and how it is drawn.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineDataSet {

    private final ArrayList<Entry> yVals;
    private final String label;
    private int color = 0xFF8CEAFF;
    private float lineWidth = 1f;
    private float[] dash; // {line length, space length, phase}, null for a solid line
    private boolean drawFilled;
    private int fillColor = 0xFF8CEAFF;
    private int fillAlpha = 85;

    public LineDataSet(ArrayList<Entry> yVals, String label) {
        this.yVals = yVals != null ? yVals : new ArrayList<Entry>();
        this.label = label;
    }

    public ArrayList<Entry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float width) {
        lineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new float[]{lineLength, spaceLength, phase};
    }

    /** {line length, space length, phase}, or null when the line is solid. */
    public float[] getDashedLine() {
        return dash;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    // Accepted and ignored: the stand-in draws straight segments and no circles.
    public void setDrawCubic(boolean enabled) { }

    public void setCubicIntensity(float intensity) { }

    public void setDrawCircles(boolean enabled) { }

    public void setCircleColor(int color) { }

    public void setCircleSize(float size) { }
}
