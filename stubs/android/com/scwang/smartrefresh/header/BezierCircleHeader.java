/*
 * Stand-in for SmartRefreshLayout 1.x's BezierCircleHeader (com.scwang.smartrefresh.header), which is not
 * served here: a circle that grows with the pull, then a spinner while refreshing.
 */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;

public class BezierCircleHeader extends SpinnerHeader {

    public BezierCircleHeader(Context context) {
        super(context, 0xFF3F8EFC);
    }

    @Override
    void drawPull(Canvas canvas, int offset) {
        if (offset <= 0) {
            return;
        }
        float radius = dp(15) * Math.min((float) offset / getHeight(), 1f);
        canvas.drawCircle(getWidth() / 2f, getHeight() - offset / 2f, radius, paint);
    }
}
