/*
 * Renders one statistics row per day: the day label plus a nested list of study records for that
 * day, shown by a StudyFlowAdapter. Each row keeps its own inner adapter, so recycled rows reuse
 * it and only swap in the new day's flows. Tapping a record goes to clickChild. A record with a
 * positive complete_time opens a report screen. Any other record is turned into a PaperMainBean so
 * PaperGroupActivity can resume it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dallalor.zenratia.ui.statistics

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.StatisticsFlowGroupBean
import com.dallalor.zenratia.bean.StudyRecordFlowBean
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.papergroup.PaperGroupActivity
import com.dallalor.zenratia.ui.report.ExamReportActivity
import com.dallalor.zenratia.ui.report.PracticeReportActivity

/**
 * 其实是一个分类的adapter
 */
class StudyFlowGroupAdapter : BaseQuickAdapter<StatisticsFlowGroupBean, BaseViewHolder>(R.layout.adapter_statistics_day) {
    val sb = StringBuilder()

    override fun convert(holder: BaseViewHolder, item: StatisticsFlowGroupBean) {
        holder.getView<TextView>(R.id.tv_day).text = item.day

        val recyclerView = holder.getView<RecyclerView>(R.id.recycler_flow)
        // Recycled rows already have an inner adapter, so one is created, and its click listener
        // registered, only the first time a row view is bound.
        var adapter = recyclerView.adapter as? StudyFlowAdapter
        if (adapter == null) {
            adapter = StudyFlowAdapter()
            recyclerView.adapter = adapter

            // The listener reads the item through adapter.getItem(i), so after a rebind it sees
            // the row's current flows, not the ones present at registration.
            adapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, i: Int ->
                clickChild(adapter.getItem(i))
            }
        }

        adapter.setNewInstance(item.flows)
        adapter.notifyDataSetChanged()
    }

    /**
     * 点击
     */
    fun clickChild(item: StudyRecordFlowBean) {
        if (item.complete_time > 0) {
            // Actions containing "paper" open the exam report. A null review or action makes the
            // check false and opens the practice report.
            if (item.review?.action?.contains("paper") == true) {//考试
                val intent = Intent(context, ExamReportActivity::class.java)
                intent.putExtra("arg", item.cardID)
                context.startActivity(intent)
            } else {
                val intent = Intent(context, PracticeReportActivity::class.java)
                intent.putExtra("arg", item.cardID)
                context.startActivity(intent)
            }
        } else {
            val bean = PaperMainBean()
            bean.doType = 0
            bean.paperType = item.station
            bean.cardID = item.cardID
            val body = item.review.body
            bean.course = body.course
            bean.province = body.province
            val station = item.station
            when (station) {
                "random" -> {
                }
                "past", "test" -> {
                    // The exam type is taken from the action. Both "paper/exam" and "paper/paper"
                    // map to "paper", and any other action drops its first 6 characters, so
                    // "paper/xyz" gives "xyz".
                    bean.paperID = body.paperStoreID//内部id
                    if (item.review?.action == "paper/exam" || item.review?.action == "paper/paper") {
                        bean.paperMold = "paper"
                    } else {
                        bean.paperMold = item.review.action.substring(6)//取后面真正的试卷类型
                    }
                }
                "knowledge" -> {
                    bean.knowledge = body.knowledge
                }
                "type" -> {
                    bean.exerciseType = body.type
                }
                else -> {
                    // Unknown stations clear paperType, which blocks the navigation below.
                    // "random" keeps its station as paperType and still navigates.
                    bean.paperType = null
                }
            }
            if (bean.paperType != null && bean.paperType!!.isNotEmpty()) {
                PaperGroupActivity.start(context, bean)
            }
        }
    }

}
