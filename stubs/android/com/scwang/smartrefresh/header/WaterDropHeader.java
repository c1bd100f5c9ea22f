/*
 * Stand-in for SmartRefreshLayout 1.x's WaterDropHeader (com.scwang.smartrefresh.header), which is not
 * served here: a drop that stretches with the pull, then a spinner while refreshing.
 */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class WaterDropHeader extends FrameLayout implements RefreshHeader {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final ProgressBar progressView;
    private boolean refreshing;
    private int offset;

    public WaterDropHeader(Context context) {
        super(context);
        setWillNotDraw(false);
        setMinimumHeight(dp(80));
        paint.setColor(0xFF29B6F6);
        progressView = new ProgressBar(context);
        progressView.setIndeterminate(true);
        progressView.setVisibility(GONE);
        addView(progressView, new LayoutParams(dp(30), dp(30), Gravity.CENTER));
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onMoving(int offset) {
        this.offset = offset;
        invalidate();
    }

    @Override
    public void onRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        progressView.setVisibility(refreshing ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = dp(8);
        float radius = dp(14);
        if (refreshing || offset < 2 * (radius + pad)) {
            return;
        }
        float cx = getWidth() / 2f;
        float topY = getHeight() - offset + pad + radius;
        float bottomY = getHeight() - pad - radius;
        float tail = radius * (1f - 0.6f * Math.min((bottomY - topY) / getHeight(), 1f));
        bottomY += radius - tail;
        canvas.drawCircle(cx, topY, radius, paint);
        canvas.drawCircle(cx, bottomY, tail, paint);
        path.reset();
        path.moveTo(cx - radius, topY);
        path.lineTo(cx - tail, bottomY);
        path.lineTo(cx + tail, bottomY);
        path.lineTo(cx + radius, topY);
        path.close();
        canvas.drawPath(path, paint);
    }
}
