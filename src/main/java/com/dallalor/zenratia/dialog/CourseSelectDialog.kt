/*
 * Shows a dialog of course tags from which the user picks one or more entries of datas, then
 * writes the picks back into each entry's checked flag. mSet holds the selected indices: onCreate
 * fills it from the checked flags, the tag layout's select listener replaces it, and the adapter
 * reads the same set to draw each tag's selected state. Close dismisses without touching datas,
 * while OK shows a toast and stays open if nothing is picked.
 */
package com.dallalor.zenratia.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.dialog.BaseDialog
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.flowlayout.FlowLayout
import com.dallalor.core.view.flowlayout.TagAdapter
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.plan.PlanCourseBean
import kotlinx.android.synthetic.main.dialog_course_select.*

class CourseSelectDialog(
    val activity: BaseActivity,
    val datas: List<PlanCourseBean>,
    var lis: () -> Unit
) :
    BaseDialog(activity, R.style.translucentDialog), View.OnClickListener {
    var adapter: CourseAdapter? = null
    // Indices into datas, passed to the adapter by reference so the adapter sees every later
    // change.
    val mSet = HashSet<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_course_select)
        tv_ok.setOnClickListener(this)
        iv_close.setOnClickListener(this)
        mSet.clear()
        (datas.indices).forEach {
            if (datas[it].checked)
                mSet.add(it)
        }
        initTag()
        tag_course.setOnSelectListener {
            // The listener hands over the whole current selection, so the set is replaced rather
            // than merged.
            mSet.clear()
            mSet.addAll(it)
            adapter?.setSelectedList(mSet)
        }
    }

    fun initTag() {
        adapter = CourseAdapter(layoutInflater, datas, mSet)
        tag_course.adapter = adapter
        adapter?.setSelectedList(mSet)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> this.dismiss()
            R.id.tv_ok -> {
                if (mSet.isEmpty()) {
                    ToastUtil.showToastShort("请至少选择一个科目")
                    return
                }
                // Reset every flag first so deselected entries lose checked, e.g. checked {0,2}
                // with mSet {2} leaves only entry 2 checked.
                for (data in datas) {
                    data.checked = false
                }
                mSet.forEach {
                    datas[it].checked = true
                }
                lis()
                this.dismiss()
            }

        }
    }

    class CourseAdapter(
        var inflater: LayoutInflater,
        datas: List<PlanCourseBean>,
        val select: HashSet<Int>?
    ) : TagAdapter<PlanCourseBean>(datas) {
        override fun getView(parent: FlowLayout?, position: Int, item: PlanCourseBean): View {
            val v = inflater.inflate(
                R.layout.adapter_common_tag,
                parent,
                false
            )
            val tv_tag = v.findViewById<TextView>(R.id.tv_tag)
            tv_tag.text = item.name
            // Selection is looked up by position in the shared index set.
            tv_tag.isSelected = select?.contains(position) == true
            return v
        }
    }


}
