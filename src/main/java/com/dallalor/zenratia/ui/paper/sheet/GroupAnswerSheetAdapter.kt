/*
 * Lists the question groups of a paper, each with its headline and a six-column grid of
 * AnswerSheetAdapter cells built from queArr with this adapter's doType. Only in answering mode
 * (doType 0) does a group also show a done/total counter, with the done part in the app's main
 * colour. Tapping a cell passes that question to lis, if set. A group with a null queArr shows
 * only its headline.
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
import com.dallalor.zenratia.bean.PaperQuestionItemBean
import com.dallalor.zenratia.bean.PaperStructInfo

class GroupAnswerSheetAdapter(var doType: Int, var lis: ((PaperQuestionItemBean) -> Unit)?) : BaseQuickAdapter<PaperStructInfo, BaseViewHolder>(R.layout.adapter_group_answer) {
    /**
     * Shared across binds and cleared before each use.
     */
    val sb = StringBuilder()

    // the adapter's data setter is internal to the adapter library
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    override fun convert(holder: BaseViewHolder, item: PaperStructInfo) {
        holder.getView<TextView>(R.id.tv_group_title).text = item.headline
        val recyclerView = holder.getView<RecyclerView>(R.id.rv_sheet)
        // A new layout manager and child adapter are made on every bind, so rebinding a group
        // shows its current answers.
        recyclerView.layoutManager = GridLayoutManager(context, 6)
        item.queArr?.let {
            if (doType == 0) {
                val tvNumber = holder.getView<TextView>(com.zenratia.epaper.R.id.tv_number)
                tvNumber.visibility = View.VISIBLE
                sb.setLength(0)
                var doneCount = 0
                it.forEach { it1 ->
                    if (it1.isObjective()) {
                        if (it1.cardAnswer != null) {
                            doneCount++
                        }
                    } else {
                        if (it1.cardAnswer?.result != null) {
                            doneCount++
                        }
                    }
                }
                sb.append(doneCount).append("/").append(item.questions.size)
                val spannable = SpannableString(sb.toString())
                // The span ends at the length of doneCount's digits; for example, "12/20" colours
                // only "12".
                spannable.setSpan(ForegroundColorSpan(HlsApp.mainColor), 0, doneCount.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvNumber.text = spannable
            }
            val sheehAdapter = AnswerSheetAdapter(doType)
            sheehAdapter.setNewInstance(it)
            recyclerView.adapter = sheehAdapter
            // position indexes this group's child adapter, so getItem returns the tapped question
            // from queArr.
            sheehAdapter.setOnItemClickListener { adapter, view, position ->
                lis?.invoke(sheehAdapter.getItem(position))
            }
        }

    }
}
