/*
 * Loads images into ImageViews with Glide, tied to the lifecycle of the given context. display
 * sets no placeholder, while the other two methods show a drawable both while loading and when
 * loading fails.
 */
package com.dallalor.core.glide

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.dallalor.core.R

/**
 * Glide 图片加载
 */
object ImgLoader {

    fun display(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    fun displayWithPlaceholder(context: Context, url: String?, imageView: ImageView, @DrawableRes placeholder: Int) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }

    /**
     * 头像：圆形裁剪，无地址或加载失败时显示默认头像
     */
    fun displayHead(context: Context?, url: String?, imageView: ImageView?) {
        // A null context or null view skips the load quietly instead of throwing.
        if (context == null || imageView == null) return
        Glide.with(context).load(url).circleCrop()
            .placeholder(R.drawable.icon_title_head).error(R.drawable.icon_title_head)
            .into(imageView)
    }
}
