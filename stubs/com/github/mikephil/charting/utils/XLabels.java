// Stand-in for MPAndroidChart 1.x's XLabels: where and in which colour a chart draws its x labels.
package com.github.mikephil.charting.utils;

public class XLabels {

    public enum XLabelPosition {
        TOP, BOTTOM
    }

    private XLabelPosition position = XLabelPosition.TOP;
    private boolean centerXLabelText;
    private int textColor = 0xFF000000;

    public void setPosition(XLabelPosition position) {
        this.position = position;
    }

    public XLabelPosition getPosition() {
        return position;
    }

    public void setCenterXLabelText(boolean enabled) {
        centerXLabelText = enabled;
    }

    public boolean isCenterXLabelTextEnabled() {
        return centerXLabelText;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
