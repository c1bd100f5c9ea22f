/*
 * Binds each PlanCourseBean into an adapter_plan_course row that shows its name and a daily
 * question count label. The id and checked fields are not read here.
 */
package com.dallalor.zenratia.ui.plan

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R

/**
 * 计划中的科目
 */
class PlanCourseAdapter : BaseQuickAdapter<PlanCourseBean, BaseViewHolder>(R.layout.adapter_plan_course) {

    override fun convert(holder: BaseViewHolder, item: PlanCourseBean) {
        holder.getView<TextView>(R.id.tv_course_name).text = item.name

        holder.getView<TextView>(R.id.tv_exercise_count).run {
            // A num of zero or less shows the "set amount" prompt instead, while num 5 gives
            // "每日5道题".
            if (item.num > 0) {
                text = "每日${item.num}道题"
            } else {
                text = "设置做题量"
            }
        }
    }

}
