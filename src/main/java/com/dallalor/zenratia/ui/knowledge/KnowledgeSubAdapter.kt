/*
 * Binds the child knowledge points of a group to rows that show a title, a done/total label and a
 * progress bar. The adapter itself is the one click listener for every row's edit icon. Each icon
 * carries its bean in the view tag, and onClick reads it back to open PaperGroupActivity for that
 * point.
 */
package com.dallalor.zenratia.ui.knowledge

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ExerciseKnowledgeBean
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.papergroup.PaperGroupActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.widget.HorizontalProgressBar

class KnowledgeSubAdapter : BaseQuickAdapter<ExerciseKnowledgeBean, BaseViewHolder>(R.layout.adapter_knowledge_sub), View.OnClickListener{

    /**
     * Shared across all binds to build the label, and cleared before each use.
     */
    val sb = StringBuilder()
    /**
     * Resolved once per adapter from application resources and applied to every row's bar.
     */
    val progrssColor = HlsApp.instance.resources.getColor(R.color.yellow_1)
    override fun convert(holder: BaseViewHolder, item: ExerciseKnowledgeBean) {
        val top_line = holder.getView<View>(R.id.top_line)
        val bottom_line = holder.getView<View>(R.id.bottom_line)
        val position = holder.layoutPosition
        // The last row hides its bottom connector line; a recycled row shows it again.
        if ((itemCount - 1 == position)) {
            bottom_line.visibility = View.INVISIBLE
        } else {
            bottom_line.visibility = View.VISIBLE
        }
        val hpb = holder.getView<HorizontalProgressBar>(R.id.hpb_sub)
        val tv_number_desc = holder.getView<TextView>(R.id.tv_number_desc)
        if (item.count!=null) {
            sb.setLength(0)
            sb.append(item.count.doneCount).append("/").append(item.count.questionCount)
            tv_number_desc.text = sb.toString()
            tv_number_desc.visibility = View.VISIBLE
            // The bar gets the done/total ratio, for example 3 of 12 gives 0.25. A zero total
            // skips the division and uses the same small value as a missing count.
            if (item.count.questionCount > 0) {
                hpb.setProgress(item.count.doneCount.toDouble() / item.count.questionCount)
            } else {
                hpb.setProgress(0.001)
            }
        } else {
            tv_number_desc.visibility = View.INVISIBLE
            hpb.setProgress(0.001)
        }
        holder.getView<TextView>(R.id.tv_sub_title).setText(item.name)

        //progressbar颜色
        hpb.setColor(progrssColor)

        //点击监听
        val view = holder.getView<View>(R.id.iv_sub_edit)
        // The tag is reset on every bind so a recycled view always points at its current item when
        // tapped.
        view.setTag(item)
        view.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // The cast relies on convert having tagged this view with its row's bean.
        val bean = v.tag as ExerciseKnowledgeBean
        //卷库
        val bean1 = PaperMainBean()
        // Built the same way as the group request in KnowledgeListActivity, but with this child's
        // id and name.
        bean1.paperType = "knowledge"
        bean1.knowledge = bean.id
        bean1.knowledgeName = bean.name
        bean1.course = (
            SharePreferencesUtil.getString(
                "course_id"
            )
        )
        bean1.province = (
            SharePreferencesUtil.getString(
                "location_id"
            )
        )
        PaperGroupActivity.start(context, bean1)
    }
}
