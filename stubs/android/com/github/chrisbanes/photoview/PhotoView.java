/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView, which is not served here: an ImageView
 * that zooms in at the tapped point on a double tap (and back out on the next), can be dragged
 * while zoomed, and reports a single tap to its OnClickListener.
 */
package com.github.chrisbanes.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float ZOOM = 2.5f;

    private final GestureDetector gestureDetector;
    private float lastRawX;
    private float lastRawY;

    public PhotoView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScaleX() > 1f) {
                    setScaleX(1f);
                    setScaleY(1f);
                } else {
                    setPivotX(e.getX());
                    setPivotY(e.getY());
                    setScaleX(ZOOM);
                    setScaleY(ZOOM);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScaleX() <= 1f) {
                    return false;
                }
                float factor = getScaleX() - 1f;
                float dx = lastRawX - e2.getRawX();
                float dy = lastRawY - e2.getRawY();
                lastRawX = e2.getRawX();
                lastRawY = e2.getRawY();
                setPivotX(Math.max(0f, Math.min(getWidth(), getPivotX() + dx / factor)));
                setPivotY(Math.max(0f, Math.min(getHeight(), getPivotY() + dy / factor)));
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastRawX = event.getRawX();
            lastRawY = event.getRawY();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(getScaleX() > 1f);
            }
        }
        return gestureDetector.onTouchEvent(event);
    }
}
