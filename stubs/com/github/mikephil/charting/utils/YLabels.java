// Stand-in for MPAndroidChart 1.x's YLabels: the colour a chart draws its y labels in.
package com.github.mikephil.charting.utils;

public class YLabels {

    private int textColor = 0xFF000000;

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
