// Stand-in for MPAndroidChart 1.x's LineChart: keeps the data it is given and draws its lines,
// the x labels, the y range and the description/unit with plain Canvas calls (no animation).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels.XLabelPosition;

import java.util.List;
import java.util.Locale;

public class LineChart extends BarLineChartBase {

    private LineData data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    private String yText(float value) {
        return String.format(Locale.US, "%.1f", value) + (drawUnitsInChart ? " " + unit : "");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float pad = 10 * dp;
        float text = 10 * dp;
        int w = getWidth();
        int h = getHeight();
        paint.setTextSize(text);
        paint.setStyle(Paint.Style.FILL);

        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        int maxIndex = 0;
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                for (Entry e : set.getYVals()) {
                    yMin = Math.min(yMin, e.getVal());
                    yMax = Math.max(yMax, e.getVal());
                    maxIndex = Math.max(maxIndex, e.getXIndex());
                }
            }
        }
        if (yMin > yMax) {
            paint.setColor(0xFF000000);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", w / 2f, h / 2f, paint);
            return;
        }
        if (yMax - yMin < 1e-6f) {
            yMin -= 1f;
            yMax += 1f;
        }

        // Content area: y labels on the left, x labels above or below, the description at the bottom.
        boolean xBottom = xLabels.getPosition() == XLabelPosition.BOTTOM;
        float left = pad * 1.5f + Math.max(paint.measureText(yText(yMin)), paint.measureText(yText(yMax)));
        float right = w - pad;
        float top = pad + (xBottom ? 0 : text + pad / 2);
        float bottom = h - pad - text * 1.5f - (xBottom ? text + pad / 2 : 0);
        List<String> xVals = data.getXVals();
        int xCount = Math.max(xVals.size(), maxIndex + 1);
        float xStep = xCount > 1 ? (right - left) / (xCount - 1) : 0f;
        float x0 = xCount > 1 ? left : (left + right) / 2;
        float yScale = (bottom - top) / (yMax - yMin);

        // Each data set: its fill under the line, then the line in its colour, width and dash.
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                float x = x0 + entries.get(i).getXIndex() * xStep;
                float y = bottom - (entries.get(i).getVal() - yMin) * yScale;
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(x0 + entries.get(entries.size() - 1).getXIndex() * xStep, bottom);
                fill.lineTo(x0 + entries.get(0).getXIndex() * xStep, bottom);
                fill.close();
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            float[] dash = set.getDashedLine();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * dp);
            paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
            canvas.drawPath(line, paint);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
        }

        // X labels, skipping some so that they do not overlap.
        paint.setColor(xLabels.getTextColor());
        paint.setTextAlign(xLabels.isCenterXLabelTextEnabled() ? Paint.Align.CENTER : Paint.Align.LEFT);
        float widest = 0;
        for (String s : xVals) {
            widest = Math.max(widest, paint.measureText(s));
        }
        int every = xStep > 0 ? Math.max(1, (int) Math.ceil((widest + pad / 2) / xStep)) : 1;
        float labelY = xBottom ? bottom + pad / 2 + text : top - pad / 2;
        for (int i = 0; i < xVals.size(); i += every) {
            canvas.drawText(xVals.get(i), x0 + i * xStep, labelY, paint);
        }

        // Y labels at the bottom and top of the range (with the unit when it is drawn in the chart).
        paint.setColor(yLabels.getTextColor());
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(yText(yMin), left - pad / 2, bottom + text / 3, paint);
        canvas.drawText(yText(yMax), left - pad / 2, top + text / 3, paint);

        // Description at the bottom right, with the unit when it is not drawn in the chart.
        String desc = description;
        if (!drawUnitsInChart && !unit.isEmpty()) {
            desc = desc + " [" + unit + "]";
        }
        paint.setColor(0xFF000000);
        canvas.drawText(desc, w - pad, h - pad, paint);
    }
}
