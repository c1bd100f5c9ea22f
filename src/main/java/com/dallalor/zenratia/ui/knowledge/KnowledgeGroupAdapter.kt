/*
 * Binds one knowledge category row: a done/total counter with a progress bar, the title and, for
 * categories with children, an expandable nested list. A row with no children shows an edit icon
 * in place of the expand arrow. The item's expand flag decides the nested list's visibility on
 * each bind, so a row changes only when it is rebound. An expanded row reuses the
 * KnowledgeSubAdapter already attached to its nested RecyclerView and creates one only the first
 * time.
 */
package com.dallalor.zenratia.ui.knowledge

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ExerciseKnowledgeBean
import com.dallalor.zenratia.widget.HorizontalProgressBar

/**
 * @Description 知识类别列表
 */
class KnowledgeGroupAdapter :
    BaseQuickAdapter<ExerciseKnowledgeBean, BaseViewHolder>(R.layout.adapter_knowledge_group, null) {

    /**
     * Resolved once in init from the application's resources and applied to every bar on bind.
     */
    val progrssColor: Int
    /**
     * One builder is shared across all binds and emptied with setLength(0) before each use.
     */
    val sb = StringBuilder()

    init {
        progrssColor = HlsApp.instance.resources.getColor(R.color.yellow_1)
    }

    /**
     * Implement this method and use the helper to adapt the view to the given item.
     *
     * @param holder A fully initialized helper.
     * @param item   The item that needs to be displayed.
     */
    override fun convert(holder: BaseViewHolder, item: ExerciseKnowledgeBean) {

        val horizontalProgressBar = holder.getView<HorizontalProgressBar>(R.id.hpb_group)
        val tvNumberDesc = holder.getView<TextView>(R.id.tv_number_desc)
        val ivGroupEdit = holder.getView<View>(R.id.iv_group_edit)
        if (item.count != null) {
            sb.setLength(0)
            sb.append(item.count!!.doneCount).append("/").append(item.count!!.questionCount)
            tvNumberDesc.text = sb.toString()
            tvNumberDesc.visibility = View.VISIBLE
            // The fraction is done over total, so 3 of 12 gives 0.25; a total of 0 gets 0.001
            // instead of a division by zero.
            if (item.count!!.questionCount > 0) {
                horizontalProgressBar.setProgress(
                    item.count!!.doneCount.toDouble() / item.count!!.questionCount)
            } else {
                horizontalProgressBar.setProgress(0.001)
            }
        } else {
            // INVISIBLE, unlike GONE, keeps the counter's space in the layout.
            tvNumberDesc.visibility = View.INVISIBLE
            horizontalProgressBar.setProgress(0.001)
        }
        horizontalProgressBar.setColor(progrssColor)

        holder.getView<TextView>(R.id.tv_group_title).text = item.name
        val recyclerView = holder.getView<RecyclerView>(R.id.recycler_sub)
        val ivListExpand = holder.getView<ImageView>(R.id.iv_list_expand)
        val viewLine = holder.getView<View>(R.id.group_line)

        // A null son list counts the same as an empty one.
        if (item.son.isNullOrEmpty()) {
            ivGroupEdit.visibility = View.VISIBLE
            ivListExpand.visibility = View.INVISIBLE
            recyclerView.visibility = View.GONE
            viewLine.visibility = View.GONE
        } else {
            ivListExpand.visibility = View.VISIBLE
            ivGroupEdit.visibility = View.INVISIBLE
            if (item.expand) {
                recyclerView.visibility = View.VISIBLE
                viewLine.visibility = View.VISIBLE
                ivListExpand.setImageResource(R.drawable.icon_list_show)
                // A recycled row may already carry a nested adapter, so it is reused instead of
                // replaced.
                var rvAdapter: KnowledgeSubAdapter? =
                    recyclerView.adapter as? KnowledgeSubAdapter
                if (rvAdapter == null) {
                    rvAdapter = KnowledgeSubAdapter()
                    recyclerView.adapter = rvAdapter
                }
                // The child list is swapped in on every bind, so a recycled row never shows the
                // children of another category.
                rvAdapter.setNewInstance(item.son!!)
                rvAdapter.notifyDataSetChanged()
            } else {
                ivListExpand.setImageResource(R.drawable.icon_list_hide)
                recyclerView.visibility = View.GONE
                viewLine.visibility = View.GONE
            }
        }
    }
}
