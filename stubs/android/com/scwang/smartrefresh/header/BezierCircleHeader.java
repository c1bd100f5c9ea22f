/*
 * Stand-in for SmartRefreshLayout 1.x's BezierCircleHeader (com.scwang.smartrefresh.header), which is not
 * served here: a circle that grows with the pull, then a spinner while refreshing.
 */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class BezierCircleHeader extends FrameLayout implements RefreshHeader {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ProgressBar progressView;
    private boolean refreshing;
    private int offset;

    public BezierCircleHeader(Context context) {
        super(context);
        setWillNotDraw(false);
        setMinimumHeight(dp(80));
        paint.setColor(0xFF3F8EFC);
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
        if (refreshing || offset <= 0) {
            return;
        }
        float radius = dp(15) * Math.min((float) offset / getHeight(), 1f);
        canvas.drawCircle(getWidth() / 2f, getHeight() - offset / 2f, radius, paint);
    }
}
