/*
 * Binds each MemberBean into one adapter_user_member row: a "province-course" line from the first
 * entry of each list, an expiry line, and a badge whose text and background follow the grade. One
 * shared StringBuilder is cleared before each string is built.
 */
package com.dallalor.zenratia.ui.me

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.MemberBean

class UserMemberAdapter : BaseQuickAdapter<MemberBean, BaseViewHolder>(R.layout.adapter_user_member) {

    val sb = StringBuilder()

    override fun convert(holder: BaseViewHolder, item: MemberBean) {

        sb.setLength(0)
        // province and course must each hold at least one entry, because an empty list makes [0]
        // throw.
        sb.append(item.province[0].name).append("-").append(item.course[0].name)
        holder.getView<TextView>(R.id.tv_course).text = sb.toString()

        sb.setLength(0)
        sb.append("有效期至:").append(item.expiration)
        holder.getView<TextView>(R.id.tv_valid_time).text = sb.toString()

        holder.getView<TextView>(R.id.tv_type).run {
            // A grade other than "normal" or "super" leaves tv_type's text and background as they
            // were.
            when (item.grade) {
                "normal" -> {
                    text = "会员"
                    setBackgroundResource(R.drawable.shape_corner_radius_maincolor_bg)
                }
                "super" -> {
                    text = "超级会员"
                    setBackgroundResource(R.drawable.shape_corner_radius_orange_bg)
                }
            }
        }

    }
}
