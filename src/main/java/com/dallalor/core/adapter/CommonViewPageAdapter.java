/*
 * Backs a ViewPager with a fixed list of ready-made views and uses each view itself as the page
 * key. instantiateItem attaches the view at a position to the pager, destroyItem detaches it
 * again, and isViewFromObject matches by identity.
 */
package com.dallalor.core.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 固定 View 列表的 ViewPager 适配器
 */
public class CommonViewPageAdapter extends PagerAdapter {

    private final List<? extends View> views;

    public CommonViewPageAdapter(List<? extends View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so addView throws if the view is already attached
        // elsewhere; destroyItem removes it first, which lets it be added again later.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
