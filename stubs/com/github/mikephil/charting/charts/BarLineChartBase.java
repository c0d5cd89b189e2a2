// Stand-in for MPAndroidChart 1.x's BarLineChartBase: the settings, labels and listeners a line chart is drawn with.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.interfaces.OnChartGestureListener;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

public abstract class BarLineChartBase extends View {

    public enum BorderPosition {
        LEFT, RIGHT, TOP, BOTTOM
    }

    protected String unit = "";
    protected boolean drawUnitsInChart;
    protected String description = "Description";
    protected final Legend legend = new Legend();
    protected final XLabels xLabels = new XLabels();
    protected final YLabels yLabels = new YLabels();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public void setUnit(String unit) {
        this.unit = unit != null ? unit : "";
    }

    public void setDrawUnitsInChart(boolean enabled) {
        drawUnitsInChart = enabled;
    }

    public void setDescription(String desc) {
        description = desc != null ? desc : "";
    }

    public Legend getLegend() {
        return legend;
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    // Accepted and ignored: the stand-in is a still picture (no touch, highlight, zoom or drag), fits
    // the y range to the data, and draws no values at the points, border, grid or no-data description.
    public void setStartAtZero(boolean enabled) { }

    public void setDrawBorder(boolean enabled) { }

    public void setBorderPositions(BorderPosition[] positions) { }

    public void setGridColor(int color) { }

    public void setNoDataTextDescription(String text) { }

    public void setOnChartGestureListener(OnChartGestureListener listener) { }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { }

    public void setDrawYValues(boolean enabled) { }

    public void setDrawGridBackground(boolean enabled) { }

    public void setHighlightEnabled(boolean enabled) { }

    public void setTouchEnabled(boolean enabled) { }

    public void setDragScaleEnabled(boolean enabled) { }

    public void setPinchZoom(boolean enabled) { }

    public void setHighlightIndicatorEnabled(boolean enabled) { }
}
