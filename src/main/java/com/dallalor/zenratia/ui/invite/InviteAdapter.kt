/*
 * Renders invitation records. Each row shows the invitee's mobile highlighted in the app's main
 * color, the formatted time, and a description colored by completion state. Colors are resolved
 * once from the application context when the adapter is built, and one StringBuilder is reused
 * across bind calls.
 */
package com.dallalor.zenratia.ui.invite

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galvelin.core.utils.DateFormatUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.InviteUserBean

/**
 * 邀请记录adapter
 */
class InviteAdapter : BaseQuickAdapter<InviteUserBean, BaseViewHolder>(R.layout.adapter_invite){

    /**
     * Every row bound by this adapter shares this builder, so convert clears it before building
     * each label.
     */
    val sb = StringBuilder()
    val colorNormal: Int
    val colorGreen: Int
    val colorGray: Int

    init {
        val resource = HlsApp.appContext.getResources()
        this.colorNormal = resource.getColor(R.color.gray3)
        this.colorGreen = resource.getColor(R.color.main_green)
        this.colorGray = resource.getColor(R.color.graya)
    }

    override fun convert(helper: BaseViewHolder, item: InviteUserBean) {
        helper.itemView.apply {
            sb.setLength(0)

            sb.append("邀请用户：").append(item.invitee_mobile)

            val spannableString = SpannableString(sb.toString())
            // Index 5 is the length of the "邀请用户：" prefix, so only the mobile number is colored.
            // For an 11-digit number, the string has length 16 and the span covers 5 to 16.
            spannableString.setSpan(ForegroundColorSpan(HlsApp.mainColor), 5, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.tv_tel).text = spannableString
            findViewById<TextView>(R.id.tv_reg_time).text = DateFormatUtil.formatTime(item.time, DateFormatUtil.FORMAT_COMMON)
            findViewById<TextView>(R.id.tv_desc).text = item.desc
            // A completed value of 0 shows the description in gray; any other value, not only 1,
            // shows it in green.
            if (item.completed == 0) {
                findViewById<TextView>(R.id.tv_desc).setTextColor(colorGray)
            } else {
                findViewById<TextView>(R.id.tv_desc).setTextColor(colorGreen)
            }
        }
    }
}
