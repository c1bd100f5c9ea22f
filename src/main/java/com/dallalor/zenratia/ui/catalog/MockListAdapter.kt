/*
 * Binds each paper entry to one row of the mock-exam list, showing its title, how many people have
 * done it, the average and top scores, the user's own score, the label of the start button and
 * whether the report link is shown. With no statistics, the row shows zero placeholders. With no
 * card, a zero complete_time or an empty cardID, it shows "--", hides the report link and labels
 * the button "开始做题".
 */
package com.dallalor.zenratia.ui.catalog

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PaperListBean

class MockListAdapter :
    BaseQuickAdapter<PaperListBean, BaseViewHolder>(R.layout.adapter_paper_mock_list) {
    /**
     * One builder serves every row and is cleared with setLength(0) before use, so it relies on
     * convert being called for one row at a time.
     */
    val sb = StringBuilder()
    override fun convert(holder: BaseViewHolder, item: PaperListBean) {
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_exam_name).text = item.title
        sb.setLength(0)
        item.statistics?.let {
            sb.append("已有").append(it.count).append("人做过")
            view.findViewById<TextView>(R.id.tv_people_count).text = sb.toString()
            view.findViewById<TextView>(R.id.tv_avg_score).text = it.avg
            view.findViewById<TextView>(R.id.tv_max_score).text = it.max
        } ?: run {
            // Rows are recycled, so this fallback sets all three views; otherwise a row would keep
            // the previous item's statistics.
            view.findViewById<TextView>(R.id.tv_people_count).text = "已有0人做过"
            view.findViewById<TextView>(R.id.tv_avg_score).text = "0"
            view.findViewById<TextView>(R.id.tv_max_score).text = "0"
        }
        item.card?.let {
            // Either condition counts as not started: a card with cardID set but complete_time 0
            // still shows "--" and "开始做题".
            if (it.complete_time == 0L || TextUtils.isEmpty(it.cardID)) {
                view.findViewById<TextView>(R.id.tv_my_score).text = "--"
                view.findViewById<TextView>(R.id.tv_show_report).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_start_do).text = "开始做题"
            } else {
                view.findViewById<TextView>(R.id.tv_my_score).text = it.cardScore
                view.findViewById<TextView>(R.id.tv_start_do).text = "继续做题"
                view.findViewById<TextView>(R.id.tv_show_report).visibility = View.VISIBLE
            }
        } ?: run {
            view.findViewById<TextView>(R.id.tv_my_score).text = "--"
            view.findViewById<TextView>(R.id.tv_show_report).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_start_do).text = "开始做题"
        }
    }
}
