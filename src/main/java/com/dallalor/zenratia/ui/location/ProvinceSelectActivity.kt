/*
 * Shows a list of CityBean entries in a RecyclerView and, when one is tapped, returns it to the
 * caller as the activity result, saves its city as the stored location and posts a location event.
 * initData sorts sortDatas, copies it into datas and hands datas to the adapter. itemClick then
 * reads the tapped entry back from the adapter's own data, so the position always indexes the list
 * being displayed.
 */
package com.dallalor.zenratia.ui.location

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CityBean
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PublicViewModel
import kotlinx.android.synthetic.main.activity_province_select.*
import org.greenrobot.eventbus.EventBus

class ProvinceSelectActivity :BaseActivity(){

    private val publicViewModel by lazy { ViewModelProvider(this).get(PublicViewModel::class.java) }

    val datas = arrayListOf<CityBean>()
    val sortDatas = arrayListOf<CityBean>()

    lateinit var adapter: ProvinceSelectAdapter

    override fun getLayoutResId(): Int = R.layout.activity_province_select

    override fun initData() {
        super.initData()
        // Sorting uses CityBean's own ordering; the adapter's header logic expects entries of one
        // group letter to sit next to each other.
        sortDatas.sort()

        datas.addAll(sortDatas)

        adapter = ProvinceSelectAdapter().apply {
            data = datas
        }
        recycler_view.adapter = adapter

        adapter.setOnItemClickListener { adapter, view, position ->
            itemClick(position)
        }
    }

    fun itemClick(position: Int){
        val item = adapter.data[position]
        val intent = Intent().apply {
            putExtra("arg", item)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
        // finish() does not end this method, so the location save and the event post still run.
        SharePreferencesUtil.saveString("location", item.city)
        EventBus.getDefault().post(EventEntity("location", null))
    }
}
