/*
 * Supplies images to Html.fromHtml by returning an empty LevelListDrawable at once and filling it
 * in when Glide finishes loading the source as a bitmap, then making the TextView lay out its text
 * again.
 */
package com.dallalor.zenratia.util

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.Html
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.HlsApp

//处理html图片标签
class UrlImgGetter(val textView: TextView) : Html.ImageGetter {
    override fun getDrawable(source: String?): Drawable {
        // Level 0 has no drawable, so this placeholder draws nothing until its level becomes 1.
        val drawable = LevelListDrawable()
        Glide.with(textView).asBitmap().load(source).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val bitmapDrawable = BitmapDrawable(resource)
                drawable.addLevel(1, 1, bitmapDrawable)
                val density =
                    UIUtil.getDisplayMetrics(HlsApp.instance).density
                // Bounds scale by density, for example a 100x50 bitmap at density 2.0 gives bounds
                // of 200x100.
                drawable.setBounds(
                    0, 0, (resource.width * density).toInt(), (resource.height * density).toInt()
                )
                drawable.level = 1
                // Reassigning the same text forces a new layout that picks up the new bounds.
                textView.text = textView.text
            }
        })
        return drawable
    }

}
