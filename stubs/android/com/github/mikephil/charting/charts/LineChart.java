/*
 * Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting), which is not served here.
 * Only the members the app uses: draws the lines of its LineData (straight or horizontal bezier,
 * with point circles, fill and value labels), the x axis labels from the axis formatter, the
 * enabled y axes, grid lines, border and legend. It does not react to touch.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Unlike MPAndroidChart's LineChart, this stub has no touch, drag, zoom or highlight handling.
 * setTouchEnabled and setDrawMarkers only store flags that nothing reads. The description is
 * stored but never drawn, while the library draws its text in the bottom-right corner when it is
 * enabled.
 */
public class LineChart extends View {

    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
    };

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private LineData data;
    private boolean drawBorders;
    private boolean drawMarkers = true;
    private boolean touchEnabled = true;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
        invalidate();
    }

    public void setDrawMarkers(boolean enabled) {
        this.drawMarkers = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    private static String format(ValueFormatter formatter, float value) {
        return formatter.getFormattedValue(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With null data the library draws its no-data text inside the chart, but this stub draws
        // nothing at all.
        if (data == null) {
            return;
        }
        // yMin starts at 0, so the y range always takes in zero and gets no extra space above or
        // below. The library instead fits the range to the data, with 10% space at the top and at
        // the bottom by default.
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0f, yMax = -Float.MAX_VALUE;
        float maxCircle = 0f;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
            if (set.isDrawCirclesEnabled()) {
                maxCircle = Math.max(maxCircle, set.getCircleRadius() * density);
            }
        }
        if (xMin > xMax) {
            return;
        }
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }

        float gap = 4 * density;
        float left = getPaddingLeft() + gap;
        float right = getWidth() - getPaddingRight() - gap;
        float top = getPaddingTop() + gap;
        float bottom = getHeight() - getPaddingBottom() - gap;

        if (legend.isEnabled()) {
            bottom -= legend.getTextSize() * density + gap;
        }

        // X labels fall only on whole numbers from ceil(xMin) to floor(xMax), thinned by a step
        // that grows until they fit. The library places them by its label count and granularity
        // instead.
        int xFirst = (int) Math.ceil(xMin);
        int xLast = (int) Math.floor(xMax);
        int step = 1;
        float xLabelHeight = 0f;
        if (xAxis.isEnabled()) {
            textPaint.setTextSize(xAxis.getTextSize() * density);
            float widest = 0f;
            for (int x = xFirst; x <= xLast; x++) {
                widest = Math.max(widest, textPaint.measureText(format(xAxis.getValueFormatter(), x)));
            }
            float room = Math.max(1f, right - left);
            while ((xLast - xFirst) / step + 1 > 1 && ((xLast - xFirst) / step + 1) * (widest + gap) > room) {
                step++;
            }
            float half = widest / 2;
            left = Math.max(left, getPaddingLeft() + half);
            right = Math.min(right, getWidth() - getPaddingRight() - half);
            xLabelHeight = textPaint.getFontSpacing() + gap;
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom -= xLabelHeight;
            } else {
                top += xLabelHeight;
            }
        }
        if (axisLeft.isEnabled()) {
            textPaint.setTextSize(axisLeft.getTextSize() * density);
            left += Math.max(textPaint.measureText(format(axisLeft.getValueFormatter(), yMax)),
                    textPaint.measureText(format(axisLeft.getValueFormatter(), yMin))) + gap;
        }
        if (axisRight.isEnabled()) {
            textPaint.setTextSize(axisRight.getTextSize() * density);
            right -= Math.max(textPaint.measureText(format(axisRight.getValueFormatter(), yMax)),
                    textPaint.measureText(format(axisRight.getValueFormatter(), yMin))) + gap;
        }
        left += maxCircle;
        right -= maxCircle;
        if (data.isDrawValuesEnabled()) {
            float valueSize = 0f;
            for (ILineDataSet set : data.getDataSets()) {
                valueSize = Math.max(valueSize, set.getValueTextSize() * density);
            }
            top += valueSize + maxCircle + gap;
        } else {
            top += maxCircle;
        }
        if (right <= left || bottom <= top) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1f, density / 2));
        if (drawBorders) {
            paint.setColor(0xFF808080);
            canvas.drawRect(left, top, right, bottom, paint);
        }

        if (xAxis.isEnabled()) {
            boolean atBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float lineY = atBottom ? bottom : top;
            textPaint.setTextSize(xAxis.getTextSize() * density);
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            float textY = atBottom ? bottom + gap - textPaint.ascent() : top - gap - textPaint.descent();
            for (int x = xFirst; x <= xLast; x += step) {
                float px = toX(x, xMin, xMax, left, right);
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setColor(0xFFE0E0E0);
                    canvas.drawLine(px, top, px, bottom, paint);
                }
                canvas.drawText(format(xAxis.getValueFormatter(), x), px, textY, textPaint);
            }
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(left, lineY, right, lineY, paint);
        }
        drawYAxis(canvas, axisLeft, true, left, top, right, bottom, yMin, yMax, gap);
        drawYAxis(canvas, axisRight, false, left, top, right, bottom, yMin, yMax, gap);

        for (ILineDataSet set : data.getDataSets()) {
            drawSet(canvas, set, xMin, xMax, yMin, yMax, left, top, right, bottom, gap);
        }

        if (legend.isEnabled()) {
            textPaint.setTextSize(legend.getTextSize() * density);
            textPaint.setColor(legend.getTextColor());
            textPaint.setTextAlign(Paint.Align.LEFT);
            float keySize = legend.getTextSize() * density * 0.8f;
            float baseY = getHeight() - getPaddingBottom() - gap - textPaint.descent();
            float x = getPaddingLeft() + gap;
            paint.setStyle(Paint.Style.FILL);
            for (ILineDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor());
                canvas.drawRect(x, baseY - keySize, x + keySize, baseY, paint);
                x += keySize + gap;
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x, baseY, textPaint);
                x += textPaint.measureText(label) + 2 * gap;
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean isLeft, float left, float top, float right,
                           float bottom, float yMin, float yMax, float gap) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        // Each enabled y axis always gets exactly three labels and grid lines, at min, middle and
        // max. The library's YAxis defaults to six labels.
        float[] values = {yMin, (yMin + yMax) / 2, yMax};
        textPaint.setTextSize(axis.getTextSize() * density);
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (float v : values) {
            float py = toY(v, yMin, yMax, top, bottom);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(0xFFE0E0E0);
                canvas.drawLine(left, py, right, py, paint);
            }
            float tx = isLeft ? left - gap : right + gap;
            canvas.drawText(format(axis.getValueFormatter(), v), tx, py - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
        paint.setColor(axis.getAxisLineColor());
        float lineX = isLeft ? left : right;
        canvas.drawLine(lineX, top, lineX, bottom, paint);
    }

    private void drawSet(Canvas canvas, ILineDataSet set, float xMin, float xMax, float yMin, float yMax,
                         float left, float top, float right, float bottom, float gap) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        int n = entries.size();
        float[] px = new float[n];
        float[] py = new float[n];
        for (int i = 0; i < n; i++) {
            px[i] = toX(entries.get(i).getX(), xMin, xMax, left, right);
            py[i] = toY(entries.get(i).getY(), yMin, yMax, top, bottom);
        }
        path.reset();
        path.moveTo(px[0], py[0]);
        for (int i = 1; i < n; i++) {
            if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float mid = (px[i - 1] + px[i]) / 2;
                path.cubicTo(mid, py[i - 1], mid, py[i], px[i], py[i]);
            } else {
                path.lineTo(px[i], py[i]);
            }
        }

        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(px[n - 1], bottom);
            fill.lineTo(px[0], bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor((set.getColor() & 0x00FFFFFF) | 0x55000000);
                canvas.drawPath(fill, paint);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(path, paint);

        float radius = set.getCircleRadius() * density;
        if (set.isDrawCirclesEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            float hole = set.getCircleHoleRadius() * density;
            for (int i = 0; i < n; i++) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(px[i], py[i], radius, paint);
                if (hole > 0 && hole < radius) {
                    paint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(px[i], py[i], hole, paint);
                }
            }
        }

        if (data.isDrawValuesEnabled()) {
            ValueFormatter formatter = data.getValueFormatter() != null ? data.getValueFormatter() : DEFAULT_FORMATTER;
            textPaint.setTextSize(set.getValueTextSize() * density);
            textPaint.setColor(set.getValueTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            float lift = (set.isDrawCirclesEnabled() ? radius : 0f) + gap;
            for (int i = 0; i < n; i++) {
                canvas.drawText(formatter.getFormattedValue(entries.get(i).getY()), px[i],
                        py[i] - lift - textPaint.descent(), textPaint);
            }
        }
    }

    private static float toX(float x, float xMin, float xMax, float left, float right) {
        if (xMax <= xMin) {
            return (left + right) / 2;
        }
        return left + (x - xMin) / (xMax - xMin) * (right - left);
    }

    private static float toY(float y, float yMin, float yMax, float top, float bottom) {
        return bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
    }
}
