// Stand-in for MPAndroidChart 1.x's OnChartValueSelectedListener: told which entry a tap selected.
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, int dataSetIndex);

    void onNothingSelected();
}
