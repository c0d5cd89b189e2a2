// Stand-in for MPAndroidChart 1.x's Legend: accepts the legend settings; the stand-in chart draws no legend.
package com.github.mikephil.charting.utils;

public class Legend {

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    public void setForm(LegendForm form) { }

    public void setTextColor(int color) { }
}
