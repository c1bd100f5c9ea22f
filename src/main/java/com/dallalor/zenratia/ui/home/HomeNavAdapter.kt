/*
 * Binds each HomeNavBean to a navigation row, setting the icon from its drawable resource id and
 * the label from its name.
 */
package com.dallalor.zenratia.ui.home

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R

/**
 * 类型adapter
 */
class HomeNavAdapter : BaseQuickAdapter<HomeNavBean, BaseViewHolder>(R.layout.adapter_home_nav){
    override fun convert(helper: BaseViewHolder, item: HomeNavBean) {
        helper.getView<ImageView>(R.id.iv_home_nav).setImageResource(item.imgRes)
        helper.getView<TextView>(R.id.tv_home_nav).text = item.name
    }
}
