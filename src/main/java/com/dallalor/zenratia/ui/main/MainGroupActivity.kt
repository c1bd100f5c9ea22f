/*
 * Hosts the app's main screen: a tab container that swaps four fragments, a title bar whose
 * widgets change per tab, and handlers for title-bar clicks. initData sets up the tabs and routes
 * each tab click through updateView, which can refuse a switch. onResume refreshes the unread
 * count, user info and course label, and asks PublicViewModel for a version check until the first
 * result arrives. The result, observed in bindEvent, may open one update dialog. A main-thread
 * EventBus subscriber reacts to course, login, scan and network events, and several preference
 * keys ("course", "location_id", "areaCourse") link the course picker to the other screens.
 */
package com.dallalor.zenratia.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.URLUtil
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.FullListItemDialog
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.ApplicationUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.FragmentContainerActivity
import com.dallalor.zenratia.ui.home.HomeFragment
import com.dallalor.zenratia.ui.launch.AreaSelectActivity
import com.dallalor.zenratia.ui.launch.LaunchCourseSelectActivity
import com.dallalor.zenratia.ui.login.LoginActivity
import com.dallalor.zenratia.ui.message.MsgListActivity
import com.dallalor.zenratia.ui.plan.PlanFragment
import com.dallalor.zenratia.ui.scan.ScanResultActivity
import com.dallalor.zenratia.ui.share.ShareDialog
import com.dallalor.zenratia.ui.statistics.StatisticsIndexFragment
import com.dallalor.zenratia.ui.vip.MemberFragment
import com.dallalor.zenratia.ui.web.WebActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.JsonParse
import com.dallalor.zenratia.util.QQUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PublicViewModel
import com.tencent.tauth.Tencent
import kotlinx.android.synthetic.main.activity_main_group.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * des: 主页面
 */
class MainGroupActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set to true by the first version result received; after that, neither onResume nor a
     * "net_change" event starts another check.
     */
    private var checkVersion: Boolean = false
    /**
     * While true, showGetFreeVipDialog does nothing, so the gift dialog opens at most once until
     * "login_success" sets it back to false.
     */
    var isShowGetFreeVip = false
    /**
     * Stays non-null after the first update dialog is created, so later version results cannot
     * stack a second dialog.
     */
    var updateDialogFragment: UpdateDialogFragment? = null

    /**
     * Built on first access, in bindEvent or onResume, and scoped to this activity by
     * ViewModelProvider.
     */
    private val publicViewModel: PublicViewModel by lazy {
        ViewModelProvider(this).get(PublicViewModel::class.java)
    }

    override fun getLayoutResId(): Int = R.layout.activity_main_group

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result to the Tencent SDK with a QQUtil listener, so QQ flows started from
        // this screen get their callbacks.
        Tencent.onActivityResultData(requestCode, resultCode, data, QQUtil.BaseUIListener())
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        main_tab_container.resetState()
        val intExtra = intent!!.getIntExtra("index", -1)
        // Only indices 1 to childCount-1 trigger a tab click; a missing extra (-1) or 0 leaves the
        // tab as resetState left it.
        if (intExtra > 0 && intExtra < main_tab_container.childCount) {
            main_tab_container.getChildAt(intExtra).performClick()
        }
    }

    override fun initData() {
        // The order of this list is the tab order, and it matches INDEX_HOME through INDEX_VIP (0
        // to 3).
        val data = ArrayList<Class<*>>()
        with(data) {
            add(HomeFragment::class.java)
            add(PlanFragment::class.java)
            add(StatisticsIndexFragment::class.java)
            add(MemberFragment::class.java)
        }
        main_tab_container.setUp(
            R.id.fl_fragment_container, supportFragmentManager, data
        )
        main_tab_container.resetState()
        // The container calls updateView with the tapped index and receives its Boolean result.
        main_tab_container.clickLis = ::updateView
        updateUserInfo()
        //获取会员价格
        NetDataManager.getMemberPrice()
        //显示弹窗
        if (!loginState) {
            // Logged-out users see the free VIP gift dialog on start.
            showGetFreeVipDialog()
        }
    }

    /**
     * Returns true only for the statistics tab while logged out, after opening login and without
     * touching the title bar. Otherwise it sets the title widgets and returns false. Example:
     * index 1 with PlanFragment.hasPlan true gives the title "计划", hides location and message, and
     * shows share.
     */
    fun updateView(index: Int): Boolean {

        //未登录不允许跳到统计页面
        if (index == INDEX_STATISTICS) {
            if (!loginState) {
                LoginActivity.start(mThis)
                return true
            }
        }

        if (index == INDEX_HOME) {
            tv_course_select.visibility = View.VISIBLE
            tv_act_title.visibility = View.GONE
        } else {
            tv_course_select.visibility = View.GONE
            tv_act_title.visibility = View.VISIBLE
            when (index) {
                INDEX_VIP -> tv_act_title.text = "会员"
                INDEX_STATISTICS -> tv_act_title.text = "统计"
                INDEX_PLAN -> tv_act_title.text = "计划"
            }
        }

        //Plan页面且有方案时隐藏定位和消息图标，显示分享图标
        if (index == INDEX_PLAN && PlanFragment.hasPlan) {
            iv_title_location.visibility = View.GONE
            iv_title_msg.visibility = View.GONE
            iv_share.visibility = View.VISIBLE
        } else {
            iv_title_location.visibility = View.VISIBLE
            iv_title_msg.visibility = View.VISIBLE
            iv_share.visibility = View.GONE
        }

        return false
    }

    /**
     * Reapplies the title-bar layout for the tab that is currently selected.
     */
    fun updateView() {
        updateView(main_tab_container.mCurPosition)
    }

    /**
     * Starts at 0, so the first back press always shows the toast instead of exiting.
     */
    private var mLastClickBackTime = 0L
    override fun onBackPressed() {
        val curTimeMillis = System.currentTimeMillis()
        // Example: presses at 10000 and 11500 ms are 1500 ms apart, so the activity closes. A
        // press at 12500 after 10000 shows the toast again and resets the timestamp.
        if (curTimeMillis - mLastClickBackTime > 2 * 1000) {//两次间隔大于2秒弹出提示
            mLastClickBackTime = curTimeMillis
            ToastUtil.showToastShort("再次一次退出")
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        NetDataManager.loadMsgUnreadCount()
        NetDataManager.getUserInfo()
        tv_course_select.text = SharePreferencesUtil.getString("course")

        // Skipped while offline; a later "net_change" event can still start the check.
        if (NetworkUtil.isNetworkAvailable() && !checkVersion) {
            publicViewModel.checkNewVersion()
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_course_select.setOnClickListener(this)
        iv_head.setOnClickListener(this)
        iv_title_location.setOnClickListener(this)
        iv_title_msg.setOnClickListener(this)
        iv_share.setOnClickListener(this)
        // Errors are observed with an empty body, so a failed version check shows nothing here.
        publicViewModel.errorLiveData.observe(this) {}
        //检查新版本
        publicViewModel.checkVersionLiveData.observe(this) { bean ->
            checkVersion = true
            // checkVersion has already been set above, so even a result that needs no update stops
            // further checks.
            val curVersion = ApplicationUtil.getAppVersionName(HlsApp.instance)
            val webVersion = bean?.versionCode
            // An empty server version counts as needing an update. Otherwise the two version names
            // are compared part by part as numbers, so 1.10 is above 1.9.
            val needUpdate = if (StringUtil.isEmpty(webVersion)) true else
                AppUtil.compareVersion(curVersion, webVersion!!) < 0
            // A dialog appears only when the result has a non-empty source, an update is needed,
            // and no dialog has been shown yet.
            if (bean?.source?.isNotEmpty() == true &&
                needUpdate && updateDialogFragment == null
            ) {
                updateDialogFragment = UpdateDialogFragment()
                val bundle = Bundle()
                bundle.putParcelable("arg", bean)
                updateDialogFragment!!.arguments = bundle
                updateDialogFragment!!.show(supportFragmentManager, "updateFragment")
            }
        }
    }

    //已登录且有用户信息时加载头像
    private fun updateUserInfo() {
        // Returns silently when logged out or when user info has not loaded. The "user_info" and
        // "login_success" events call this again later.
        if (!loginState) return
        val infoBean = NetDataManager.userInfoBean ?: return
        ImgLoader.displayWithPlaceholder(
            mThis,
            infoBean.portrait, iv_head, R.drawable.icon_title_head
        )
    }

    private fun showPopAdvert(init: Boolean = false) {
        if (isFinishing) return
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.dallalor.core.R.id.iv_head -> {
                FragmentContainerActivity.start(mThis, FragmentContainerActivity.TYPE_USER_INFO)
            }
            R.id.tv_course_select -> {
                val courseLists = ArrayList<String>()
                var areaCourseArr: ArrayList<DataBean>? = null

                //优先使用本地保存的科目列表，为空时按当前地区取科目
                val arenCourseListStr = SharePreferencesUtil.getString("areaCourse")
                // "areaCourse" holds a JSON list of DataBean. When it is empty or parses to
                // nothing, the courses of the area matching location_id are used instead.
                if (arenCourseListStr.isNotEmpty()) {
                    areaCourseArr = JsonParse.jsonString2List(
                        arenCourseListStr,
                        DataBean::class.java
                    )
                }

                val locationId = SharePreferencesUtil.getString("location_id")
                if (areaCourseArr == null || areaCourseArr.isEmpty()) {
                    for (i in NetDataManager.areaCourseArr!!) {
                        if (i.id == locationId) {
                            areaCourseArr = i.course
                            break
                        }
                    }
                }

                areaCourseArr?.forEach {
                    courseLists.add(it.name)
                }
                val curCourseName = SharePreferencesUtil.getString("course")
                // Is -1 when the saved course is not in the list, which also leaves selectStr
                // empty.
                val curIndex = courseLists.indexOf(curCourseName)

                //当前选择文字
                val selectStr = if (curIndex >= 0) "当前选择：$curCourseName" else ""

                //更多科目按钮显示与不显示的处理
                var startNumber: Int? = null
                // Counts the full course list of the current area. Example: the area has 8 courses
                // and the list shown has 5, so "更多科目" is shown; if both are 8, null hides the
                // button.
                for (i in NetDataManager.areaCourseArr!!) {
                    if (locationId == i.id) {
                        startNumber = i.course?.size
                    }
                }
                val btOtherStr = if (startNumber != areaCourseArr?.size) "更多科目" else null

                FullListItemDialog(mThis, selectStr, courseLists, curIndex, btOtherStr) {
                    // Any value other than 1000 is used as a position in both areaCourseArr and
                    // courseLists, which were filled in the same order.
                    if (it == 1000) {//其他事件的处理
                        startActivity(Intent(this, LaunchCourseSelectActivity::class.java).apply {
                            putExtra("arg", SharePreferencesUtil.getString("location"))
                            putExtra("arg1", SharePreferencesUtil.getString("location_id"))
                        })
                    } else {//其它即选择了科目的处理
                        SharePreferencesUtil.saveString("course", areaCourseArr!![it].name)
                        SharePreferencesUtil.saveString("course_id", areaCourseArr[it].id)
                        tv_course_select.text = courseLists[it]
                        // Other subscribers, including onEvent here, reload the course label from
                        // preferences.
                        EventBus.getDefault().post(EventEntity("course_change", null))
                    }
                }.show()
            }
            R.id.iv_title_location -> {
                startActivity(Intent(this, AreaSelectActivity::class.java))
            }
            R.id.iv_title_msg -> {
                if (loginState) {
                    startActivity(Intent(this, MsgListActivity::class.java))
                } else {
                    LoginActivity.start(mThis)
                }
            }
            R.id.iv_share -> {
                val buildUrl = StringBuilder().apply {
                    setLength(0)
                    val userInfoBean = NetDataManager.userInfoBean!!
                    var userPhone = userInfoBean.telephone
                    // Masks the middle digits. Example: "13812345678" keeps characters 0-2 and
                    // index 7 onward, giving "138****5678". Numbers of 8 characters or fewer are
                    // sent unmasked.
                    if (!userPhone.isNullOrEmpty() && userPhone.isNotEmpty() && userPhone.length > 8) {
                        val frontNumber = userPhone.substring(0, 3)
                        val behindNumber = userPhone.substring(7)
                        userPhone = "$frontNumber****$behindNumber"
                    }
                    append("https://share.example/share/index.html#/pages/sharePlan/sharePlan?")
                    append("provinceID=${SharePreferencesUtil.getString("location_id")}")
                    append("&userID=${SharePreferencesUtil.getString("userID")}")
                    append("&userPhone=$userPhone")
                }
                // Logs the full link, including the masked phone and the user ID.
                LogUtil.writeDebug("分享链接:$buildUrl")
                ShareDialog(
                    mThis,
                    "这是我做的学习计划，欢迎大家一起来围观", "示例题库是示例教育旗下在线学习平台", buildUrl.toString()
                ).show()
            }
        }
    }

    /**
     * Runs on the main thread, so the handlers below update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventEntity: EventEntity) {
        when (eventEntity.key) {
            "main_count" -> {
                // Shows the count cached in NetDataManager, which onResume asks to reload.
                iv_title_msg.showNumberTip(NetDataManager.msgUnreadCount)
            }
            "scan_result" -> {
                //二维码解析的结果
                val url: String = eventEntity.value as String
                // A network URL opens in WebActivity when it has no prodID parameter. Any other
                // text goes to ScanResultActivity under "arg".
                if (URLUtil.isNetworkUrl(url)) {
                    val prodId = StringUtil.parseURLParam(url, "prodID")
                    StringUtil.parseURLParam(url, "chapNum")
                    StringUtil.parseURLParam(url, "prodContentType")
                    if (StringUtil.isEmpty(prodId)) {
                        WebActivity.showActivity(mThis, url, null)
                    }
                } else {
                    startActivity(Intent(this, ScanResultActivity::class.java).apply {
                        putExtra("arg", url)
                    })
                }
            }
            "user_info", "login_success" -> {
                updateUserInfo()
                // Only "user_info" can open the gift dialog, and only for a user whose newly flag
                // is 1. "login_success" clears the guard so a later "user_info" can show it.
                if ("user_info" == eventEntity.key) {
                    val entity = NetDataManager.userInfoBean
                    if (entity != null && entity.newly == 1) {
                        showGetFreeVipDialog()
                    }
                } else {
                    isShowGetFreeVip = false
                }
            }
            "course_change" -> {
                tv_course_select.text = SharePreferencesUtil.getString("course")
            }
            "net_change" -> {
                // Returns from onEvent once a version result has been received.
                if (checkVersion) return
                publicViewModel.checkNewVersion()
            }
        }
    }


    /**
     * 展示新注册的用户礼包
     */
    private fun showGetFreeVipDialog() {
        // Setting the flag before showing the dialog ignores repeated calls from initData and
        // "user_info".
        if (isShowGetFreeVip) return
        isShowGetFreeVip = true
        FreeVipDialog(this).show()
    }

    companion object {

        const val INDEX_HOME = 0
        const val INDEX_PLAN = 1
        const val INDEX_STATISTICS = 2
        const val INDEX_VIP = 3

        /**
         * Puts the tab index in the "index" extra, which onNewIntent reads. A context that is not
         * an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
         */
        fun start(context: Context, index: Int) {
            val intent = Intent(context, MainGroupActivity::class.java)
            intent.putExtra("index", index)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
