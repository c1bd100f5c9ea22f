/*
 * Shows the courses of the area named by the "arg" extra as a tag flow and saves the user's picks.
 * Picks are kept as positions in datas inside mSet, which the tag listener, the adapter and
 * onClick all share. On submit, the picked DataBeans are copied into selectData. When logged in,
 * they are sent through UserViewModel as a free VIP request (doType 1) or as a province-course
 * update, and the LiveData observers finish the flow. When logged out, the choice goes straight
 * into preferences. Each successful path closes every activity except MainGroupActivity.
 */
package com.dallalor.zenratia.ui.launch

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.flowlayout.FlowLayout
import com.dallalor.core.view.flowlayout.TagAdapter
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.ReqFreeVipBean
import com.dallalor.zenratia.bean.ReqProvinceCourseBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.net.RetrofitManager
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.ui.me.UserMemberActivity
import com.dallalor.zenratia.util.JsonParse
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_launch_course_select.*
import org.greenrobot.eventbus.EventBus

class LaunchCourseSelectActivity : BaseActivity(), View.OnClickListener {

    private val userViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_launch_course_select
    }

    var adapter: CourseSelectAdapter? = null
    var area: String? = null
    var area_id: String? = null
    var datas: ArrayList<DataBean>? = null
    var doType: Int = 0
    /**
     * Positions in datas of the selected tags; the adapter holds this same set, so it is changed
     * in place and never reassigned.
     */
    val mSet = HashSet<Int>()
    /**
     * Filled from mSet on submit; the update observer serialises whatever this list holds when the
     * response arrives.
     */
    val selectData: ArrayList<DataBean> = ArrayList()
    /**
     * The matched area's limited value, or -1 if no area name equals "arg".
     */
    var maxCount: Int = -1
    override fun initData() {
        super.initData()
        if (NetDataManager.areaCourseArr == null || NetDataManager.areaCourseArr!!.isEmpty()) {
            NetDataManager.tryGetProvinceCourseInfo()
            finish()
            return
        }
        datas = ArrayList()
        area = intent.getStringExtra("arg")
        area_id = intent.getStringExtra("arg1")
        doType = intent.getIntExtra("doType", 0)
        if (doType == 1) {
            tv_desc.visibility = View.VISIBLE
            tv_submit.text = "确认领取"
        } else {
            tv_desc.visibility = View.GONE
        }
        // Areas are matched by name, and the first match wins; with no match, datas stays empty
        // and maxCount stays -1.
        for (bean in NetDataManager.areaCourseArr!!) {
            if (bean.name == area) {
                maxCount = bean.limited
                for (cData in bean.course) {
                    val tmpdata = DataBean()
                    tmpdata.name = cData.name
                    tmpdata.id = cData.id
                    datas!!.add(tmpdata)
                }
                break
            }
        }
        // Must run after datas is filled, because the adapter is built over that list.
        initTag()
        // Copies the flow's current selection into the existing set rather than replacing it, so
        // the adapter's reference stays valid.
        tag_course.setOnSelectListener {
            mSet.clear()
            mSet.addAll(it)
            adapter?.setSelectedList(mSet)
        }
        // The cap applies only in the free-VIP flow; a limited value of 0 or less is passed as -1.
        if (doType == 1) {
            if (maxCount > 0) {
                tag_course.setMaxSelectCount(maxCount)
            } else {
                tag_course.setMaxSelectCount(-1)
            }
        }
        var datass: ArrayList<DataBean>? = null
        // Earlier picks are restored only when the stored location id equals this area's id;
        // stored courses whose ids are not in datas get -1 from findPosition and are skipped.
        if (SharePreferencesUtil.getString("location_id") == area_id) {
            val loca = SharePreferencesUtil.getString("areaCourse")
            if (loca.isNotEmpty()) {
                datass = JsonParse.jsonString2List(loca, DataBean::class.java)
            }

            if(datass!=null){
                for(bb in datass){
                    val index=findPosition(bb.id)
                    if(index>=0){
                        mSet.add(index)
                    }
                }
            }
            adapter?.setSelectedList(mSet)
        }
    }

    /**
     * Linear search of datas by course id; returns -1 when no entry matches.
     */
    fun findPosition(courseId:String):Int{
        for(index in datas!!.indices){
            if(datas!![index].id==courseId){
                return index
            }
        }
        return -1
    }
    fun initTag() {
        adapter = CourseSelectAdapter(layoutInflater, datas!!, mSet)
        tag_course.adapter = adapter
        adapter?.setSelectedList(mSet)
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_pre.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        userViewModel.errorLiveData.observe(this, Observer {
            dismissProgressDialog()
        })
        // After a successful course update, it stores the area, the JSON list of picked courses
        // and one picked course as the current course. It then closes everything but
        // MainGroupActivity and posts "course_change".
        userViewModel.upProvinceCourseLiveData.observe(this, Observer {
            dismissProgressDialog()
            val loca = RetrofitManager.gson.toJson(selectData)
            SharePreferencesUtil.saveString("location", area!!)
            SharePreferencesUtil.saveString("location_id", area_id!!)
            SharePreferencesUtil.saveString("areaCourse", loca)
            // selectData[0] is whichever index mSet yielded first when iterated, not necessarily
            // the first tag tapped.
            SharePreferencesUtil.saveString("course", selectData[0].name)
            SharePreferencesUtil.saveString("course_id", selectData[0].id)
            ActivityTask.getInstance().finishAllBut(MainGroupActivity::class.java)
            EventBus.getDefault().post(EventEntity("course_change", null))
        })
        // A successful free VIP claim opens UserMemberActivity with arg 1 and closes the launch
        // screens without writing the choice to preferences.
        userViewModel.getVipPresentLiveData.observe(this, Observer {
            var intent = Intent(this@LaunchCourseSelectActivity, UserMemberActivity::class.java)
            intent.putExtra("arg", 1)
            startActivity(intent)

            ActivityTask.getInstance().finishAllBut(MainGroupActivity::class.java)
        })
    }

    class CourseSelectAdapter(
        var inflater: LayoutInflater,
        datas: List<DataBean>,
        val select: HashSet<Int>?
    ) :
        TagAdapter<DataBean>(datas) {
        override fun getView(parent: FlowLayout?, position: Int, item: DataBean): View {
            val view = inflater.inflate(R.layout.adapter_tag_check_launch, parent, false)
            val tv = view.findViewById<TextView>(R.id.tv_tag)
            tv.text = item.name
            // Selection is looked up by position, so positions must follow datas order.
            tv.isSelected = select?.contains(position) == true
            return view
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_pre -> {
                finish()
            }
            R.id.tv_submit -> {
               // With nothing selected, a toast is shown and no request is made.
               if (mSet.isEmpty()) {
                   ToastUtil.showToastShort("请至少选择一个科目")
                   return
               }
               selectData.clear()
               for (ii in mSet) {
                   selectData.add(datas!![ii])
               }
               if (loginState) {
                   if (!NetworkUtil.isNetworkAvailable()) {
                       ToastUtil.showNetUnAvailableToast()
                       return
                   }
                   showProgressDialog()
                   if (doType == 1) {
                       val proBean = ReqFreeVipBean()
                       // area_id and each course id are strings converted with toInt, because both
                       // request beans carry integers.
                       proBean.province = area_id!!.toInt()
                       proBean.course = ArrayList()
                       for (bean in selectData) {
                           proBean.course.add(bean.id.toInt())
                       }
                       userViewModel.getVipPresent(proBean)
                   } else {
                       val proBean = ReqProvinceCourseBean()
                       proBean.province = area_id!!.toInt()
                       proBean.course = ArrayList()
                       for (bean in selectData) {
                           proBean.course.add(bean.id.toInt())
                       }
                       userViewModel.updateProvinceCourse(proBean)
                   }
               } else {
                   // The logged-out path stores the same keys as the update observer, and it
                   // starts MainGroupActivity itself before closing the rest.
                   val loca = RetrofitManager.gson.toJson(selectData)
                   SharePreferencesUtil.saveString("location", area!!)
                   SharePreferencesUtil.saveString("location_id", area_id!!)
                   SharePreferencesUtil.saveString("areaCourse", loca)
                   SharePreferencesUtil.saveString("course", selectData[0].name)
                   SharePreferencesUtil.saveString("course_id", selectData[0].id)
                   startActivity(Intent(this@LaunchCourseSelectActivity, MainGroupActivity::class.java))
                   ActivityTask.getInstance().finishAllBut(MainGroupActivity::class.java)
                   EventBus.getDefault().post(EventEntity("course_change", null))
               }
           }
        }
    }

}
