/*
 * Shows the course list kept as JSON in shared preferences and, when a course is tapped, opens the
 * collect, wrong-exercise or note group screen for it. The caller picks which screen through
 * start(), which stores the type under the "arg" extra. initData reads that type back before the
 * list is filled, and clickItem forwards the chosen course's id under the same "arg" key.
 */
package com.dallalor.zenratia.ui.entrance

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.ui.collect.CollectGroupActivity
import com.dallalor.zenratia.ui.note.NoteGroupActivity
import com.dallalor.zenratia.ui.wrongex.WrongExGroupActivity
import com.dallalor.zenratia.util.JsonParse
import com.dallalor.zenratia.util.SharePreferencesUtil

class CourseListSelectActivity : BaseActivity() {
    /**
     * Holds one of the TYPE_ constants below, or 0 when the extra is absent.
     */
    var type = 0
    override fun getLayoutResId(): Int {
        return R.layout.activity_recycler_view
    }

    override fun initData() {
        super.initData()
        type = intent.getIntExtra("arg", 0)
        findViewById<TitleBar>(R.id.titlebar).setTitle("选择科目")
        val adapter = CourseListAdapter()
        val dataJson = SharePreferencesUtil.getString("areaCourse")
        var courseList: ArrayList<DataBean>? = null
        // Parsing is skipped for an empty string, which leaves courseList null.
        if (dataJson.isNotEmpty()) {
            courseList = JsonParse.jsonString2List(dataJson, DataBean::class.java)
        }
        adapter.setNewInstance(courseList!!)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Items are looked up by position in the adapter's current data.
        adapter.setOnItemClickListener { _, _, position -> clickItem(adapter.getItem(position)) }
    }

    fun clickItem(item: DataBean) {
        // Any type other than 1, 2 or 3, including the default 0, makes a tap do nothing.
        when (type) {
            TYPE_COLLECT -> {
                val intent = Intent(this, CollectGroupActivity::class.java)
                intent.putExtra("arg", item.id)
                startActivity(intent)
            }
            TYPE_ERR_EXERCISE -> {
                val intent = Intent(this, WrongExGroupActivity::class.java)
                intent.putExtra("arg", item.id)
                startActivity(intent)
            }
            TYPE_EXERCISE_NOTE -> {
                val intent = Intent(this, NoteGroupActivity::class.java)
                intent.putExtra("arg", item.id)
                startActivity(intent)
            }
        }
    }

    companion object {
        const val TYPE_COLLECT = 1
        const val TYPE_ERR_EXERCISE = 2
        const val TYPE_EXERCISE_NOTE = 3
        fun start(context: Context, type: Int) {
            val intent = Intent(context, CourseListSelectActivity::class.java)
            intent.putExtra("arg", type)
            context.startActivity(intent)
        }
    }
}
