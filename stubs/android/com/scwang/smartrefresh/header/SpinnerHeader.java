/*
 * Shared part of the stand-ins for SmartRefreshLayout 1.x's headers (com.scwang.smartrefresh.header),
 * which are not served here: a view that follows the pull and shows a spinner while refreshing;
 * each header draws its own shape while pulled.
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

abstract class SpinnerHeader extends FrameLayout implements RefreshHeader {

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ProgressBar progressView;
    private boolean refreshing;
    private int offset;

    SpinnerHeader(Context context, int color) {
        super(context);
        setWillNotDraw(false);
        setMinimumHeight(dp(80));
        paint.setColor(color);
        progressView = new ProgressBar(context);
        progressView.setIndeterminate(true);
        progressView.setVisibility(GONE);
        addView(progressView, new LayoutParams(dp(30), dp(30), Gravity.CENTER));
    }

    int dp(float value) {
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
        if (!refreshing) {
            drawPull(canvas, offset);
        }
    }

    /** Draws the header's shape for a pull of offset pixels; not called while refreshing. */
    abstract void drawPull(Canvas canvas, int offset);
}
