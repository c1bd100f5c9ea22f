/*
 * Stand-in for com.app.hubert.guide.core.Controller of the NewbieGuide library, which is not
 * served here. It shows a guide's pages one after another as a dimmed full-screen layer on the
 * activity's decor view, with a hole over each highlighted view and the page layout on top. A tap
 * on one of the page's dismiss ids (or anywhere, when the page is everywhere-cancelable) moves on
 * to the next page; after the last page the layer is removed. Unless alwaysShow is set, a label
 * is shown at most showCounts times, counted in SharedPreferences.
 */
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

public class Controller {

    private static final String PREFS_NAME = "NewbieGuide";

    private final Builder builder;
    private GuideLayout guideLayout;
    private int current;

    Controller(Builder builder) {
        this.builder = builder;
    }

    void show() {
        if (isShowing() || builder.guidePages.isEmpty()) {
            return;
        }
        SharedPreferences prefs = builder.activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int shown = prefs.getInt(builder.label, 0);
        if (!builder.alwaysShow && shown >= builder.showCounts) {
            return;
        }
        prefs.edit().putInt(builder.label, shown + 1).apply();
        guideLayout = new GuideLayout(builder.activity);
        ViewGroup decor = (ViewGroup) builder.activity.getWindow().getDecorView();
        decor.addView(guideLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        current = 0;
        showPage(builder.guidePages.get(current));
    }

    public boolean isShowing() {
        return guideLayout != null && guideLayout.getParent() != null;
    }

    private void remove() {
        if (guideLayout != null && guideLayout.getParent() != null) {
            ((ViewGroup) guideLayout.getParent()).removeView(guideLayout);
        }
        guideLayout = null;
    }

    private void next() {
        if (current + 1 < builder.guidePages.size()) {
            current++;
            showPage(builder.guidePages.get(current));
        } else {
            remove();
        }
    }

    private void showPage(GuidePage page) {
        guideLayout.setPage(page);
        guideLayout.removeAllViews();
        View.OnClickListener toNext = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        };
        if (page.getLayoutResId() != 0) {
            View content = LayoutInflater.from(builder.activity).inflate(page.getLayoutResId(), guideLayout, false);
            guideLayout.addView(content);
            for (int id : page.getClickToDismissIds()) {
                View view = content.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(toNext);
                }
            }
        }
        guideLayout.setOnClickListener(page.isEverywhereCancelable() ? toNext : null);
        guideLayout.setClickable(true);
        guideLayout.invalidate();
    }

    private static class GuideLayout extends FrameLayout {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final int[] location = new int[2];
        private final int[] ownLocation = new int[2];
        private GuidePage page;

        GuideLayout(Activity activity) {
            super(activity);
            setWillNotDraw(false);
            paint.setColor(0xB3000000);
            path.setFillType(Path.FillType.EVEN_ODD);
        }

        void setPage(GuidePage page) {
            this.page = page;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (page != null) {
                getLocationInWindow(ownLocation);
                for (View view : page.getHighLights()) {
                    if (view == null || !view.isShown()) {
                        continue;
                    }
                    view.getLocationInWindow(location);
                    float left = location[0] - ownLocation[0];
                    float top = location[1] - ownLocation[1];
                    path.addRect(left, top, left + view.getWidth(), top + view.getHeight(), Path.Direction.CW);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
