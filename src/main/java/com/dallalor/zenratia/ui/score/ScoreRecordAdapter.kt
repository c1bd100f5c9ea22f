/*
 * Binds each score record to a row showing its signed point change, event text and time, coloring
 * gains green and all other values orange.
 */
package com.dallalor.zenratia.ui.score

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ScoreRecordBean
import kotlinx.android.synthetic.main.adapter_score_record.view.*

class ScoreRecordAdapter :
    BaseQuickAdapter<ScoreRecordBean, BaseViewHolder>(R.layout.adapter_score_record) {

    // Reused by every convert call to build the score text; setLength(0) first clears the previous
    // row's content.
    val sb = StringBuilder()
    val colorGreen: Int
    val colorOrange: Int

    init {
        val res = HlsApp.appContext.resources
        colorGreen = res.getColor(R.color.main_green)
        colorOrange = res.getColor(R.color.orange_1)
    }

    override fun convert(holder: BaseViewHolder, item: ScoreRecordBean) {
        val itemView = holder.itemView
        sb.setLength(0)
        // Zero counts as non-positive: 0 shows as "0" in orange, 15 shows as "+15" in green, and
        // -15 keeps its own minus sign.
        if (item.point > 0) {
            sb.append("+").append(item.point)
            itemView.tv_score_change.setTextColor(colorGreen)
        } else {
            sb.append(item.point)
            itemView.tv_score_change.setTextColor(colorOrange)
        }
        itemView.tv_score_change.text = sb.toString()
        itemView.tv_score_title.text = item.event
        itemView.tv_score_time.text = item.time
    }
}
