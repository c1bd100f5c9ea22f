/*
 * A BGABanner adapter typed for ConstraintLayout item views with String models; it keeps the
 * Context given to its constructor.
 */
package com.dallalor.zenratia.ui.home;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.bingoogolapple.bgabanner.BGABanner;

public class HomeExamAdapter implements BGABanner.Adapter<ConstraintLayout, String> {

    private Context mContext;

    public HomeExamAdapter(Context context) {
        this.mContext = context;

    }

    @Override
    public void fillBannerItem(BGABanner banner, ConstraintLayout itemView, String imgRes, int position) {
    }
}
