/*
 * Binds each ranking row to one RankUserBean: a rank label from the row position, the user's
 * phone, the score with a unit suffix, and the time used, formatted by AppUtil. One StringBuilder
 * is reused for every label, so each text is read out before the buffer is refilled.
 */
package com.dallalor.zenratia.ui.report

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.util.StringUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.RankUserBean
import com.dallalor.zenratia.util.AppUtil
import java.text.DecimalFormat

class RankUserAdapter : BaseQuickAdapter<RankUserBean, BaseViewHolder>(R.layout.adapter_paper_rank_user) {
    val sb = StringBuilder()
    /**
     * Two-digit pattern passed to AppUtil.formatTimeInfo.
     */
    var timeDF: DecimalFormat = DecimalFormat("00")
    override fun convert(holder: BaseViewHolder, item: RankUserBean) {
        val itemView = holder.itemView
        sb.setLength(0)
        // The rank is the adapter position plus one, so the first row shows rank 1.
        sb.append("第").append(holder.layoutPosition + 1).append("名")
        itemView.findViewById<TextView>(R.id.tv_rank).text = sb.toString()
        // mask the middle digits of a mobile number
        if (item.userPhone != null && item.userPhone.length > 0 && StringUtil.isChinaMobile(item.userPhone) && item.userPhone.length > 8) {
            val prefStr = item.userPhone.substring(0, 3)
            val endStr = item.userPhone.substring(7)
            item.userPhone = "$prefStr****$endStr"
        }
        itemView.findViewById<TextView>(R.id.tv_name).text = item.userPhone
        sb.setLength(0)
        sb.append(item.cardScore).append("分")
        itemView.findViewById<TextView>(R.id.tv_score).text = sb.toString()
        // useTime is multiplied by 1000 before formatting, and sb is passed in, so its content
        // afterwards becomes the time text.
        AppUtil.formatTimeInfo((1000 * item.useTime), sb, timeDF, true)
        itemView.findViewById<TextView>(R.id.tv_time).text = sb.toString()
    }
}
