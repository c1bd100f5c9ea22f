/*
 * Lists image paths for a picker grid, where the EMPTY_ADD sentinel item shows as an add tile with
 * no delete button. The adapter itself is the click listener for every row. convert tags both
 * views with the row's position, and onClick forwards that position by view id to the
 * ImageClickListener's clickPic or delPic.
 */
package com.dallalor.zenratia.ui.help

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R

/**
 * 图片选择adapter
 */
class ImageSelectAdapter(var lis :ImageClickListener) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_image_select) , View.OnClickListener{
    companion object {
        /**
         * Items equal to this value show the add icon; every other string is loaded as an image.
         */
        const val EMPTY_ADD = "empty_add"
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        val ivSrc = helper.getView<ImageView>(R.id.iv_src)
        val ivDel = helper.getView<ImageView>(R.id.iv_del)
        if(EMPTY_ADD == item){
            ivSrc.setImageResource(R.drawable.icon_img_add)
            ivDel.visibility = View.GONE
        }else{
            ivDel.visibility = View.VISIBLE
            ImgLoader.displayWithPlaceholder(context, item, ivSrc, R.drawable.default_square_img)
        }
        ivSrc.setOnClickListener(this)
        ivDel.setOnClickListener(this)
        // The position is taken at bind time, and onClick casts this tag straight to Int.
        ivDel.tag = helper.layoutPosition
        ivSrc.tag = helper.layoutPosition
    }

    override fun onClick(v: View?) {
        val vtag = v!!.tag as Int
        when(v.id){
            R.id.iv_src -> lis?.let {
                it.clickPic(vtag)
            }
            R.id.iv_del -> lis?.let {
                it.delPic(vtag)
            }
        }
    }


    interface ImageClickListener{
        fun clickPic(position :Int)
        fun delPic(position :Int)
    }

}
