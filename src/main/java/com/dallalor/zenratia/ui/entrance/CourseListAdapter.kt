/*
 * Binds each DataBean in the list to one row of adapter_course_list, showing its name in the
 * tv_course text view.
 */
package com.dallalor.zenratia.ui.entrance

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DataBean

class CourseListAdapter : BaseQuickAdapter<DataBean, BaseViewHolder>(R.layout.adapter_course_list) {
    override fun convert(holder: BaseViewHolder, item: DataBean) {
        holder.getView<TextView>(com.zenratia.epaper.R.id.tv_course).text = item.name
    }
}
