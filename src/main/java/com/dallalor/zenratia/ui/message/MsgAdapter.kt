/*
 * Binds each MsgBean into an adapter_msg row, showing its title, its publish time and a dot while
 * the message is unread.
 */
package com.dallalor.zenratia.ui.message

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.MsgBean
import kotlinx.android.synthetic.main.adapter_msg.view.*

class MsgAdapter : BaseQuickAdapter<MsgBean, BaseViewHolder>(R.layout.adapter_msg) {
    override fun convert(holder: BaseViewHolder, item: MsgBean) {
        holder.itemView.run {
            tv_msg_title.text = item.title
            tv_time.text = item.publish_time

            // is_read 0 means unread. Any other value hides the dot with GONE, so it takes no
            // space in the row.
            if (item.is_read == 0) {
                iv_dot.visibility = View.VISIBLE
            } else {
                iv_dot.visibility = View.GONE
            }
        }

    }

}
