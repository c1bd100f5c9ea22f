/*
 * Create-or-edit screen for a study plan, where the user picks an end date, a reminder time,
 * courses and a question count per course. Course choices come from a JSON list stored under
 * "areaCourse"; in edit mode the saved plan is fetched through PaperExViewModel and its matching
 * courses are marked checked. Each picker ends by calling checkValid, which is the only place that
 * enables the submit button. Submitting copies checkedList into planBean.course and calls
 * editStudyPlan. The save result then adds a calendar event after permission (reminder on) or
 * deletes it (reminder off), and either way the activity finishes.
 */
package com.dallalor.zenratia.ui.plan

import android.Manifest
import android.app.DatePickerDialog
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.jallenia.livepermissions.LivePermissions
import com.jallenia.livepermissions.PermissionResult
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.dialog.FullListItemDialog
import com.dallalor.core.dialog.TwoWheelItemsDialog
import com.dallalor.core.util.CalendarReminderUtils
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.SwitchButton
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.PlanBean
import com.dallalor.zenratia.dialog.CourseSelectDialog
import com.dallalor.zenratia.util.JsonParse
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PaperExViewModel
import kotlinx.android.synthetic.main.activity_create_plan.*

import java.util.Calendar
import java.util.Locale

class CreatePlanActivity : BaseActivity(), View.OnClickListener {
    /**
     * Backed by the checkedList instance itself, so clearing or filling checkedList followed by
     * notifyDataSetChanged refreshes the list shown.
     */
    lateinit var adapter: PlanCourseAdapter

    /**
     * Filled in by the pickers; in edit mode it is replaced wholesale by the plan delivered on
     * getPlanLiveData.
     */
    var planBean = PlanBean()

    var isCreate = false

    private val paperExViewModel: PaperExViewModel by lazy {
        ViewModelProvider(this).get(PaperExViewModel::class.java)
    }

    /**
     * Holds the same objects as courses, so a count set on a row through clickChild is also seen
     * by CourseSelectDialog's list.
     */
    val checkedList = arrayListOf<PlanCourseBean>()

    /**
     * Every selectable course; the order here decides the order of checkedList in both rebuild
     * paths.
     */
    val courses = arrayListOf<PlanCourseBean>()

    /**
     * Shared by setRemind and cleared before each use, so the time text never accumulates.
     */
    val sb= StringBuilder()

    /**
     * The title is the key used to delete an old reminder event before adding a new one, and to
     * remove it when reminders are turned off.
     */
    var eventTitle ="易刷题学习计划"
    var description ="书山有路勤为径，学海无涯苦作舟"

    override fun getLayoutResId(): Int {
        return R.layout.activity_create_plan
    }

    override fun initData() {
        super.initData()
        isCreate = intent.getBooleanExtra("arg",false)
        if (isCreate){
            titlebar.setTitle("制定计划")
            tv_submit.text = "制定计划"
            planBean = PlanBean()
            planBean.province_id = SharePreferencesUtil.getString("location_id")
        }else{
            titlebar.setTitle("修改计划")
            tv_submit.text = "保存修改"
            // Set here for the request, and set again when the fetched plan replaces planBean.
            planBean.province_id = SharePreferencesUtil.getString("location_id")
            paperExViewModel.getStudyPlan(SharePreferencesUtil.getString("location_id"))
        }
        var list:ArrayList<DataBean>?=null
        var s = SharePreferencesUtil.getString("areaCourse")
        // With no stored string, list stays null and courses stays empty, so the course dialog has
        // nothing to offer.
        if (s.isNotEmpty()){
            list = JsonParse.jsonString2List(s, DataBean::class.java)
        }
        list?.forEach {
            var bean = PlanCourseBean()
            bean.name = it.name
            bean.id = it.id
            courses.add(bean)
        }
        // Starts disabled; only checkValid turns it on.
        tv_submit.isEnabled = false
        adapter = PlanCourseAdapter()
        adapter.setNewInstance(checkedList)
        recycler_view.adapter = adapter
        // In edit mode the switch listener is attached only after the loaded plan has set the
        // switch state, in the getPlanLiveData observer.
        if(isCreate)
        {
            switch_button.isOpened = true
            listenSwitchButton()
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_end_date.setOnClickListener(this)
        tv_add_course.setOnClickListener(this)
        tv_reminder_time.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        // Child clicks fire only for ids registered with addChildClickViewIds, here the
        // exercise-count view, which opens the count picker.
        adapter.setOnItemChildClickListener { _, _, position ->
            var item = adapter.getItem(position)
            clickChild(item)
        }
        adapter.addChildClickViewIds(R.id.tv_exercise_count)

        // A failed request only hides the progress dialog; the screen stays open so the user can
        // retry.
        paperExViewModel.errorLiveData.observe(this){
            dismissProgressDialog()
        }

        paperExViewModel.editPlanLiveData.observe(this){
            if (switch_button.isOpened)
            {
                permissionCalendar(true)
            }
            else
            {
                // Failures while deleting are swallowed so finish is still reached.
                try{
                    CalendarReminderUtils.deleteCalendarEvent(mThis,eventTitle)
                }catch (e:Exception)
                {

                }
                finish()
            }
        }

        paperExViewModel.getPlanLiveData.observe(this){
            planBean = it
            planBean.province_id = SharePreferencesUtil.getString("location_id")
            tv_end_date.text = planBean.end_time
            tv_reminder_time.text = planBean.remind_time
            switch_button.isOpened =  planBean.is_remind == 1
            // A course counts as checked when its id matches a course_id in the loaded plan. It
            // takes that plan entry's num, so checkedList follows the order of courses, not the
            // plan.
            for(item in courses)
            {
                var isChecked = false
                for(desc in planBean.course)
                {
                    if (desc.course_id == item.id)
                    {
                        item.num = desc.num
                        item.checked = true
                        isChecked = true
                    }
                }
                if (isChecked)
                {
                    checkedList.add(item)
                }
            }
            adapter.notifyDataSetChanged()
            // Registered after the switch state is restored from is_remind.
            listenSwitchButton()
        }
    }

    fun listenSwitchButton()
    {
        // Both directions only re-run validation; the switch value itself is read at submit time.
        switch_button.setOnStateChangedListener(object : SwitchButton.OnStateChangedListener{
            override fun toggleToOn(view: View?) {
                checkValid()
            }

            override fun toggleToOff(view: View?) {
                checkValid()
            }

        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_end_date -> {
                showDateDialog()
            }

            R.id.tv_add_course -> {
                // The dialog toggles checked flags on courses; its callback rebuilds checkedList
                // from scratch, keeping only checked items.
                CourseSelectDialog(this,courses,{
                    checkedList.clear()
                    for (item in courses)
                    {
                        if (item.checked)
                            checkedList.add(item)
                    }
                    adapter.notifyDataSetChanged()
                    checkValid()
                }).show()
            }

            R.id.tv_reminder_time -> {
                // Opens the time picker once permission is resolved, whatever the result.
                permissionCalendar(false)
            }

            R.id.tv_submit -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    // The list is reused and emptied so resubmitting does not append duplicates.
                    if (planBean.course==null){
                        planBean.course = ArrayList()
                    }else{
                        planBean.course.clear()
                    }
                    for (bean in checkedList)
                    {
                        var item = PlanBean.CourseDataBean()
                        item.course_id = bean.id
                        item.num = bean.num
                        planBean.course.add(item)
                    }
                    planBean.is_remind = if (switch_button.isOpened) 1 else 0
                    showProgressDialog()
                    paperExViewModel.editStudyPlan(isCreate, planBean)
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        }
    }

    /**
     * With addEvent true (after saving), a grant creates the calendar event and the screen then
     * finishes even on denial. With false, the time picker opens after any result. Exceptions from
     * the permission request are ignored.
     */
    fun permissionCalendar(addEvent:Boolean){
        try {
            var liveData =
                LivePermissions(mThis).request(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
            liveData.observe(this){ permissionResult ->
                when (permissionResult) {
                    is PermissionResult.Grant -> {
                       if (addEvent)
                        createCalendarEvent()
                    }
                    is PermissionResult.Rationale -> {
                        ToastUtil.showToastShort("权限拒绝")
                    }

                    is PermissionResult.Deny -> {
                        ToastUtil.showToastShort("权限拒绝")
                    }
                }

                if (addEvent)
                    finish()
                else
                    setRemind()
            }
        } catch (e: Exception) {
        }

    }

    fun setRemind()
    {
        var list = arrayListOf<String>()
        var list1 = arrayListOf<String>()
        // Zero-padded labels, e.g. i = 7 gives "07", so the stored time always has the form HH:mm.
        for(i in 0..23)
        {
            list.add(if(i < 10) "0$i" else "$i")
        }
        for (i in 0..59)
        {
            list1.add(if(i < 10) "0$i" else "$i")
        }
        TwoWheelItemsDialog(mThis,{
                position1,position2 ->
            sb.clear()
            var str =  sb.append(list.get(position1)).append(":").append(list1.get(position2)).toString()
            planBean.remind_time = str
            tv_reminder_time.text = str
            checkValid()
        }).apply {
            setDatas(list,list1,20,30)
        }.show()
    }

    fun createCalendarEvent(){
        // Today's date joined with the reminder time, e.g. today at "20:30", gives the first
        // occurrence.
        var startdateStr = TimeUtil.getyMdForamtStr(System.currentTimeMillis()) + " " + planBean.remind_time
        var startDate = TimeUtil.getTimeFromyMdHm(startdateStr)
        // If getTimeFromyMd returns the start of the end day, adding 86,400,000 ms minus 10,000 ms
        // gives 23:59:50 on that day.
        var endDate = TimeUtil.getTimeFromyMd(planBean.end_time) +24*3600*1000 - 10*1000

        // Removing any event with the same title first keeps repeated saves from stacking events.
        CalendarReminderUtils.deleteCalendarEvent(mThis,eventTitle)

        CalendarReminderUtils.addCalendarEvent(mThis,eventTitle,description,startDate,1,endDate)
    }

    fun checkValid(){
        var endTime = planBean.end_time
        var remindTime = planBean.remind_time
        var result = true
        // All three are required: end date, reminder time and at least one course. Any checked
        // course with num below 1, such as one never given a count, keeps submit disabled.
        if (!endTime.isNullOrEmpty() && !remindTime.isNullOrEmpty() && !checkedList.isEmpty())
        {
            for (item in checkedList)
            {
                if (item.num < 1)
                    result = false
            }
            tv_submit.isEnabled = result
        }
        else
        {
            tv_submit.isEnabled = false
        }
    }

    fun clickChild(item : PlanCourseBean){
        var list = arrayListOf<String>()
        list.add("10道")
        list.add("20道")
        list.add("30道")
        list.add("50道")
        FullListItemDialog(this,"设置做题数",list,-1,null,{
                // Takes the first two characters of the label, e.g. "30道" gives "30" and then 30;
                // every option has a two-digit count.
                position -> item.num = list[position].substring(0,2).toInt()
            adapter.notifyDataSetChanged()
            checkValid()
        }).show()
    }

    /**
     * 弹出日期选择器
     */
    private fun showDateDialog() {
        val c = Calendar.getInstance(Locale.getDefault());//取当前日期
        var dialog = DatePickerDialog(
            this,R.style.MyDatePickerDialogTheme,
            DatePickerDialog.OnDateSetListener { dateDialog, year, month, dayOfMonth ->
                var startTime = TimeUtil.getFirstSecondInDay(System.currentTimeMillis()+1000*3600*24*7)
                var endTime = TimeUtil.getFirstSecondInDay(TimeUtil.addMonth(startTime,12))
                val cal = Calendar.getInstance(Locale.getDefault())
                cal.set(year,month,dayOfMonth)
                var time = cal.timeInMillis
                if (time < startTime){
                    ToastUtil.showToastShort("请选择一周以后的日期!")
                    return@OnDateSetListener
                }
                if (time > endTime){
                    ToastUtil.showToastShort("不能设置超过1年的日期!")
                    return@OnDateSetListener
                }
                // The stored end date uses the same date format that createCalendarEvent parses
                // back with getTimeFromyMd.
                planBean.end_time = TimeUtil.getyMdForamtStr(time)
                tv_end_date.text = planBean.end_time
                checkValid()
            },
            c.get(Calendar.YEAR), // 传入年份
            c.get(Calendar.MONTH), // 传入月份
            c.get(Calendar.DAY_OF_MONTH)
        ) // 传入天数

        dialog.show()
    }
}
