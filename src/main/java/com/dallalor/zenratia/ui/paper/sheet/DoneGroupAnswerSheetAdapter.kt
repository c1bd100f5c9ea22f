/*
 * Lists the groups of a finished paper, each with its headline, a six-column grid of result cells
 * from DoneAnswerSheetAdapter, and a done/total counter. A group whose ansResultArr is null shows
 * only its headline; the counter and grid are not touched for it.
 */
package com.dallalor.zenratia.ui.paper.sheet

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PaperStructInfo

class DoneGroupAnswerSheetAdapter : BaseQuickAdapter<PaperStructInfo, BaseViewHolder>(R.layout.adapter_group_answer) {
    /**
     * One builder serves every bind and is cleared first, so text from a previous group never
     * carries over.
     */
    val sb = StringBuilder()

    // the adapter's data setter is internal to the adapter library
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    override fun convert(holder: BaseViewHolder, item: PaperStructInfo) {
        holder.getView<TextView>(R.id.tv_group_title).text = item.headline
        val recyclerView = holder.getView<RecyclerView>(R.id.rv_sheet)
        recyclerView.layoutManager = GridLayoutManager(context, 6)
        item.ansResultArr?.let {
            val tvNumber = holder.getView<TextView>(com.zenratia.epaper.R.id.tv_number)
            tvNumber.visibility = View.VISIBLE
            sb.setLength(0)
            var doneCount = 0
            // Counts non-null results; for example, results 1, null and -1 give doneCount 2.
            it.forEach { it1 ->
                if (it1.result != null) {
                    doneCount++
                }
            }
            // The counter reads done/total, for example "2/5". The span covers only the done
            // digits, so it ends at the length of doneCount's string: 1 for 2, 2 for 12.
            sb.append(doneCount).append("/").append(item.questions.size)
            val spannable = SpannableString(sb.toString())
            spannable.setSpan(ForegroundColorSpan(HlsApp.mainColor), 0, doneCount.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvNumber.text = spannable
            val sheehAdapter = DoneAnswerSheetAdapter()
            // A fresh child adapter takes this group's result list as its data on each bind.
            sheehAdapter.setNewInstance(it)
            recyclerView.adapter = sheehAdapter
        }

    }
}
