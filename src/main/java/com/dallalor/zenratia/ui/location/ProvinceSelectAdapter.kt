/*
 * Binds each CityBean to a row showing its city name and a group letter header. The header text
 * comes from type, or from the first pinyin letter when type is empty. Whether it is shown is
 * decided by comparing keys with the previous item in data, so each letter's header appears once
 * only if the list is ordered by group.
 */
package com.dallalor.zenratia.ui.location

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CityBean

class ProvinceSelectAdapter : BaseQuickAdapter<CityBean, BaseViewHolder>(R.layout.adapter_province_select){
    override fun convert(holder: BaseViewHolder, item: CityBean) {
        // Group key, uppercased: type "hot" gives "HOT"; an empty type with pinyin "beijing" gives
        // "B".
        val type = if (TextUtils.isEmpty(item.type)){
            item.pinyin.substring(0,1).toUpperCase()
        }else{
            item.type.toUpperCase()
        }
        holder.getView<TextView>(R.id.tv_header).text = type
        holder.getView<TextView>(R.id.tv_province).text = item.city

        // The header is shown only where the group letter changes from the previous item
        val position = holder.layoutPosition
        if (position == 0){
            holder.getView<TextView>(R.id.tv_header).visibility = View.VISIBLE
        }else{
            // The previous item's key is derived the same way; previous "baoding" and current
            // "beijing" both give "B", so this row's header is hidden.
            val type2 = if (TextUtils.isEmpty(data[position - 1].type)){
                data[position - 1].pinyin.substring(0,1).toUpperCase()
            }else{
                data[position - 1].type.toUpperCase()
            }

            if (type2 == type){
                // Visibility is set on both branches because recycled holders keep whatever state
                // an earlier row left on them.
                holder.getView<TextView>(R.id.tv_header).visibility = View.GONE
            }else{
                holder.getView<TextView>(R.id.tv_header).visibility = View.VISIBLE
            }
        }
        
    }
}
