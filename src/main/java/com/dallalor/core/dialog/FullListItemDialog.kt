/*
 * Shows menuList as a bottom list dialog with an optional title, dividers, an optional extra row
 * and an outside area that closes it when tapped. onCreate turns checkPosition into the
 * highlighted string and wires the adapter and the click handlers. Every choice goes through
 * clickItem, which closes the dialog and then passes the chosen index to lis.
 */
package com.dallalor.core.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.R
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration

/**
 * 底部列表
 *
 */
class FullListItemDialog(
    var mContext: Context,
    var title: String? = null,
    var menuList: ArrayList<String>,
    var checkPosition: Int = -1,
    var moreText: String?,
    var lis: (position: Int) -> Unit
) : BaseDialog(mContext, R.style.translucentDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_full_list_item)

        // A negative checkPosition means no row is highlighted. The adapter matches rows by text,
        // so if the chosen string appears twice, both rows are highlighted.
        val choseItem = if (checkPosition >= 0) {
            menuList[checkPosition]
        } else {
            null
        }

        val adapter = FullListItemAdapter(choseItem)

        // 设置标题
        val tvTitle = findViewById<TextView>(R.id.tv_dialog_title)
        if (title.isNullOrEmpty()) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = title
        }

        // 设置列表
        val rvItem = findViewById<RecyclerView>(R.id.rv_dialog_item)
        rvItem.adapter = adapter
        adapter.setNewInstance(menuList)

        val spacePx = mContext.resources.getDimensionPixelSize(R.dimen.divider)
        val itemDecoration = RecyclerViewItemDecoration.Builder(mContext)
            .color(mContext.resources.getColor(R.color.divider)).thickness(spacePx).create()

        // 设置分割线
        rvItem.addItemDecoration(itemDecoration)

        // 设置外界点击关闭
        findViewById<View>(R.id.linear_outside).setOnClickListener {
            this@FullListItemDialog.dismiss()
        }

        adapter.setOnItemClickListener { _, _, position ->
            clickItem(position)
        }

        // The extra row stays hidden unless moreText has content. Tapping it reports position
        // 1000, which lies outside normal list indices so lis can tell it apart.
        if (!moreText.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_more).text = moreText
            findViewById<ViewGroup>(R.id.rl_more).run {
                visibility = View.VISIBLE

                setOnClickListener { clickItem(1000) }
            }
        }
    }


    /**
     * 点击列表中的一项
     *
     * @param position 第几项
     */
    private fun clickItem(position: Int) {
        // Dismisses first and then reports the index, so the callback runs with the dialog already
        // closing.
        dismiss()
        lis(position)
    }
}
