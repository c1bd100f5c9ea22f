/*
 * Binds one membership row. It shows the first course name, an expiry line built in the shared
 * StringBuilder, and a badge styled from grade. The upgrade button is shown only for the "normal"
 * grade.
 */
package com.dallalor.zenratia.ui.vip

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.MemberBean

class CourseVipAdapter : BaseQuickAdapter<MemberBean, BaseViewHolder>(R.layout.adapter_course_vip) {
    val sb = StringBuilder()

    override fun convert(holder: BaseViewHolder, item: MemberBean) {
        // The builder is shared across binds, so it is cleared before each use to drop text left
        // from the previous row.
        sb.setLength(0)
        // Only the first course is shown, and the list must contain at least one entry.
        holder.getView<TextView>(R.id.tv_course_name).text = item.course[0].name

        sb.setLength(0)
        sb.append("有效期至:").append(item.expiration)
        holder.getView<TextView>(com.zenratia.epaper.R.id.tv_end_date).text = sb.toString()

        val tvVip = holder.getView<TextView>(R.id.tv_vip_type)
        val tvUpgrade = holder.getView<TextView>(R.id.tv_upgrade)
        val resources = context.resources
        // "normal" gets the main-color outline and a visible upgrade button. "super" gets the
        // orange outline with no upgrade.
        if ("normal" == item.grade) {
            tvVip.text = "会员"
            tvVip.setTextColor(resources.getColor(R.color.main_color))
            tvVip.setBackgroundResource(R.drawable.shape_stroke_main_color_rect_5r_bg)
            tvUpgrade.visibility = View.VISIBLE
        } else if ("super" == item.grade) {
            tvVip.text = "超级会员"
            tvVip.setTextColor(HlsApp.orangeColor)
            tvVip.setBackgroundResource(R.drawable.shape_stroke_orange_color_rect_5r_bg)
            tvUpgrade.visibility = View.GONE
        } else {
            tvUpgrade.visibility = View.GONE
        }
    }
}
