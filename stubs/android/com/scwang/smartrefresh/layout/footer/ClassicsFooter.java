/*
 * Stand-in for SmartRefreshLayout 1.x's ClassicsFooter (com.scwang.smartrefresh.layout.footer), which is
 * not served here: a spinner and a line of text that follow the load-more state.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/**
 * Shows a spinner and a title driven by two flags: while neither loading nor out of data, onMoving
 * switches to the release prompt once the pull reaches the measured height; onLoading(false) hides
 * only the spinner.
 */
public class ClassicsFooter extends LinearLayout implements RefreshFooter {

    private final ProgressBar progressView;
    private final TextView titleView;
    private boolean loading;
    private boolean noMoreData;

    public ClassicsFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(dp(60));
        progressView = new ProgressBar(context);
        progressView.setIndeterminate(true);
        progressView.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(dp(20), dp(20));
        lp.rightMargin = dp(10);
        addView(progressView, lp);
        titleView = new TextView(context);
        titleView.setTextColor(Color.DKGRAY);
        titleView.setTextSize(14);
        titleView.setText("上拉加载更多");
        addView(titleView);
    }

    public ClassicsFooter setDrawableSize(float size) {
        LayoutParams lp = (LayoutParams) progressView.getLayoutParams();
        lp.width = dp(size);
        lp.height = dp(size);
        progressView.setLayoutParams(lp);
        return this;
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
        if (!loading && !noMoreData) {
            titleView.setText(offset > 0 && offset >= getMeasuredHeight() ? "释放立即加载" : "上拉加载更多");
        }
    }

    @Override
    public void onLoading(boolean loading) {
        this.loading = loading;
        progressView.setVisibility(loading ? VISIBLE : GONE);
        if (loading) {
            titleView.setText("正在加载...");
        }
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        titleView.setText(noMoreData ? "没有更多数据了" : "上拉加载更多");
    }
}
