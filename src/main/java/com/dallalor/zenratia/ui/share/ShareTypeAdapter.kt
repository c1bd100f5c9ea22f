/*
 * Binds each ShareTypeBean to one cell of the item layout passed to the constructor, setting the
 * cell's icon from imgRes and its label from text.
 */
package com.dallalor.zenratia.ui.share

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R

class ShareTypeAdapter(layout: Int) : BaseQuickAdapter<ShareTypeBean, BaseViewHolder>(layout) {

    override fun convert(holder: BaseViewHolder, item: ShareTypeBean) {
        holder.getView<ImageView>(R.id.iv_type).setImageResource(item.imgRes)
        holder.getView<TextView>(com.zenratia.epaper.R.id.tv_type).text = item.text

    }
}
