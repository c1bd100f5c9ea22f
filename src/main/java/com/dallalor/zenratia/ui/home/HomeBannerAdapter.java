/*
 * Fills each BGABanner item by passing its String model, an image reference, together with the
 * Context supplied at construction, to the shared ImgLoader for display in the item's ImageView.
 */
package com.dallalor.zenratia.ui.home;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.dallalor.core.glide.ImgLoader;
import com.dallalor.zenratia.R;

public class HomeBannerAdapter implements BGABanner.Adapter<RelativeLayout, String> {

    private Context mContext;

    public HomeBannerAdapter(Context context) {
        this.mContext = context;

    }

    @Override
    public void fillBannerItem(BGABanner banner, RelativeLayout itemView, String imgRes, int position) {
        // Each banner item layout must contain an ImageView with id iv_banner, or findViewById
        // returns null here.
        ImageView imageView = itemView.findViewById(R.id.iv_banner);
        ImgLoader.INSTANCE.display(mContext, imgRes, imageView);
    }
}
