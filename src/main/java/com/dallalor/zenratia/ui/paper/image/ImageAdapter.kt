/*
 * Shows selected images in a list, loading each from its URL when one is set and from its local
 * path otherwise. Taps on the image or its delete icon go to an ImageClickListener. The bound
 * ImageBean is stored as each view's tag, so the one shared onClick can tell which item was
 * tapped.
 */
package com.dallalor.zenratia.ui.paper.image

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.paper.ImageBean

class ImageAdapter(var lis: ImageClickListener, var canDel: Boolean) :
        BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.adapter_image_select), View.OnClickListener {

    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        val ivSrc = holder.getView<ImageView>(R.id.iv_src)
        val ivDel = holder.getView<ImageView>(R.id.iv_del)
        // canDel is read on each bind, so a change shows only after rows are rebound.
        if (canDel) {
            ivDel.visibility = View.VISIBLE
        } else {
            ivDel.visibility = View.GONE
        }
        // A null or empty imgUrl falls back to localPath; both use the same placeholder.
        if (item.imgUrl.isNullOrEmpty()) {
            ImgLoader.displayWithPlaceholder(context, item.localPath, ivSrc, R.drawable.default_square_img)
        } else {
            ImgLoader.displayWithPlaceholder(context, item.imgUrl, ivSrc, R.drawable.default_square_img)
        }
        ivSrc.setOnClickListener(this)
        ivDel.setOnClickListener(this)
        // Tags are set on every bind because recycled views would otherwise keep the previous
        // item.
        ivDel.tag = item
        ivSrc.tag = item
    }

    interface ImageClickListener {
        fun delPic(bean: ImageBean)
        fun clickPic(bean: ImageBean)
    }

    /**
     * Dispatches by view id; a null view or any other id is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_src -> {
                lis?.run { clickPic(v?.tag as ImageBean) }
            }
            R.id.iv_del -> {
                lis?.run { delPic(v?.tag as ImageBean) }
            }
        }
    }
}
