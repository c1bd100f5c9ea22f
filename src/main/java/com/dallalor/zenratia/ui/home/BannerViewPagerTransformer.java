/*
 * Shrinks and dims banner pages as they move away from the centre of the ViewPager. The centred
 * page (position 0) is at full scale and full alpha, and a page a whole page width or more away
 * sits at 97% scale and 90% alpha. Pages in between are interpolated linearly on 1 - |position|;
 * for example, position -0.5 gives scale 0.97 + 0.03 × 0.5 = 0.985 and alpha 0.95.
 */
package com.dallalor.zenratia.ui.home;

import android.view.View;

import android.support.v4.view.ViewPager;

/**
 * 轮播图动画
 */
public class BannerViewPagerTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.97f;
    private static final float MIN_ALPHA = 0.9f;


    @Override
    public void transformPage(View page, float position) {
        // Pages fully off screen on either side are held at the resting minimum values.
        if (position < -1 || position > 1) {
            page.setAlpha(MIN_ALPHA);
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        } else if (position <= 1) {
            if (position < 0) {
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 + position);
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            } else {
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            }
            page.setAlpha(MIN_ALPHA + (1 - MIN_ALPHA) * (1 - Math.abs(position)));

        }

    }

}
