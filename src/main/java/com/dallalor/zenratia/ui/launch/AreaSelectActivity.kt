/*
 * Lets the user pick an area on a wheel filled from NetDataManager.areaCourseArr, then opens
 * LaunchCourseSelectActivity with the chosen area's name ("arg") and id ("arg1") and the incoming
 * doType. If the area list is missing or empty, it asks NetDataManager to reload it and closes at
 * once. Whether a course choice is already stored decides if the cancel button shows, and that in
 * turn decides whether back may leave the screen.
 */
package com.dallalor.zenratia.ui.launch

import android.content.Intent
import android.view.View
import com.dallalor.core.adapter.ArrayWheelAdapter
import com.dallalor.core.base.BaseActivity
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.util.SharePreferencesUtil
import kotlinx.android.synthetic.main.activity_launch_area_select.*

class AreaSelectActivity : BaseActivity(), View.OnClickListener {

    // Read from the launching intent; 1 shows the description text, and the value is passed on
    // unchanged to the course screen.
    var doType: Int = 0
    val items = ArrayList<String>()
    override fun getLayoutResId(): Int {
        return R.layout.activity_launch_area_select
    }

    override fun initData() {
        super.initData()

        if (NetDataManager.areaCourseArr == null || NetDataManager.areaCourseArr!!.isEmpty()) {
            NetDataManager.tryGetProvinceCourseInfo()
            finish()
            return
        }
        doType = intent.getIntExtra("doType", 0)
        if (doType == 1) {
            tv_desc.visibility = View.VISIBLE
        } else {
            tv_desc.visibility = View.GONE
        }
        // An empty stored course choice means nothing has been chosen yet, so cancel is hidden,
        // which also makes onBackPressed ignore back.
        val loca = SharePreferencesUtil.getString("areaCourse")
        if (loca.isEmpty()) {
            tv_cancel.visibility = View.GONE
        } else {
            tv_cancel.visibility = View.VISIBLE
        }
        // items is filled in the same order as areaCourseArr, so the wheel's current index also
        // indexes areaCourseArr in onClick.
        for (bean in NetDataManager.areaCourseArr!!) {
            items.add(bean.name)
        }
        wheel_wiew.setCyclic(true)
        val divide = resources.getColor(R.color.divider)
        wheel_wiew.setDividerColor(divide)
        wheel_wiew.setLineSpacingMultiplier(2f)
        wheel_wiew.adapter= ArrayWheelAdapter<String>(items)
        val location = SharePreferencesUtil.getString("location")
        // Preselect the stored location name when it is one of the areas; a name not in the list
        // gives indexOf -1, and the wheel starts at 0.
        wheel_wiew.currentItem = if (items.indexOf(location) >= 0) {
            items.indexOf(location)
        } else {
            0
        }
        val centerColor = resources.getColor(R.color.real_white)
        val outColor = resources.getColor(R.color.grayd)
        wheel_wiew.setTextColorCenter(centerColor)
        wheel_wiew.setTextColorOut(outColor)
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_submit.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_submit -> {
                var intent = Intent(this@AreaSelectActivity, LaunchCourseSelectActivity::class.java)
                intent.putExtra("arg", NetDataManager.areaCourseArr!![wheel_wiew.currentItem].name)
                intent.putExtra("arg1", NetDataManager.areaCourseArr!![wheel_wiew.currentItem].id)
                intent.putExtra("doType",doType)
                startActivity(intent)
            }
            R.id.tv_cancel -> {
                onBackPressed()
            }
        }
    }

    // Back only leaves when cancel is visible, that is, when a course choice is already stored.
    override fun onBackPressed() {
        if (tv_cancel.visibility == View.VISIBLE) {
            super.onBackPressed()
        }
    }
}
