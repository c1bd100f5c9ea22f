/*
 * Stand-in for SmartRefreshLayout 1.x's WaterDropHeader (com.scwang.smartrefresh.header), which is not
 * served here: a drop that stretches with the pull, then a spinner while refreshing.
 */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

public class WaterDropHeader extends SpinnerHeader {

    private final Path path = new Path();

    public WaterDropHeader(Context context) {
        super(context, 0xFF29B6F6);
    }

    @Override
    void drawPull(Canvas canvas, int offset) {
        float pad = dp(8);
        float radius = dp(14);
        if (offset < 2 * (radius + pad)) {
            return;
        }
        float cx = getWidth() / 2f;
        float topY = getHeight() - offset + pad + radius;
        float bottomY = getHeight() - pad - radius;
        float tail = radius * (1f - 0.6f * Math.min((bottomY - topY) / getHeight(), 1f));
        bottomY += radius - tail;
        canvas.drawCircle(cx, topY, radius, paint);
        canvas.drawCircle(cx, bottomY, tail, paint);
        // The library draws the drop's sides as curves; this stub joins the two circles with
        // straight lines.
        path.reset();
        path.moveTo(cx - radius, topY);
        path.lineTo(cx - tail, bottomY);
        path.lineTo(cx + tail, bottomY);
        path.lineTo(cx + radius, topY);
        path.close();
        canvas.drawPath(path, paint);
    }
}
