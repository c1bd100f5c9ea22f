/*
 * Shows the signed-in user's profile and a list of settings entries, and opens other screens when
 * those entries are tapped. Entries that need a signed-in user send a signed-out user to login
 * instead. initData fills in the version, builds the loginViews list that onClick checks, sets the
 * unread-message badge and asks OrderViewModel for the unpaid order count. bindEvent routes every
 * click to onClick and turns that count into a red dot on the order entry. onResume redraws the
 * profile fields from NetDataManager, and an EventBus "main_count" event redraws the message
 * badge.
 */
package com.dallalor.zenratia.ui.me

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.base.BaseFragment
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.ApplicationUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.net.repository.UserRepository
import com.dallalor.zenratia.ui.FragmentContainerActivity
import com.dallalor.zenratia.ui.address.HelpActivity
import com.dallalor.zenratia.ui.entrance.CourseListSelectActivity
import com.dallalor.zenratia.ui.invite.InviteListActivity
import com.dallalor.zenratia.ui.launch.AreaSelectActivity
import com.dallalor.zenratia.ui.login.LoginActivity
import com.dallalor.zenratia.ui.login.VerifyPhoneActivity
import com.dallalor.zenratia.ui.message.MsgListActivity
import com.dallalor.zenratia.ui.order.OrderListActivity
import com.dallalor.zenratia.ui.protocol.UserPrivateProtocolActivity
import com.dallalor.zenratia.ui.score.ScoreDetailActivity
import com.dallalor.zenratia.ui.setting.SettingActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.OrderViewModel
import com.dallalor.zenratia.widget.SettingItemView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeFragment : BaseFragment(), View.OnClickListener {
    // 需要登录后才能点击的控件
    private val loginViews = ArrayList<View?>()

    /**
     * Created on first use and scoped to this fragment by ViewModelProvider(this), so initData and
     * bindEvent share one instance.
     */
    private val orderViewModel: OrderViewModel by lazy {
        ViewModelProvider(this).get(OrderViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_me
    }

    override fun initData() {
        super.initData()
        // When signed in, this asks NetDataManager to load the user info; updateUserInfo later
        // reads the cached bean through getUserInfoBean.
        if(loginState){
            NetDataManager.getUserInfo()
        } else {
            // A signed-out user has nothing to log out of, so that entry is hidden.
            view?.findViewById<SettingItemView>(R.id.siv_logout)!!.visibility = View.GONE
        }
        // For example, version name 1.2.0 is shown as "v1.2.0-release".
        view?.findViewById<SettingItemView>(R.id.siv_version)!!.setValue("v${ApplicationUtil.getAppVersionName(activity)}-release")
        // Views not added here, such as protocol, help, setting, course, ll_vip and tv_unlogin,
        // still open while signed out.
        loginViews.add(view?.findViewById<View>(R.id.siv_mobile))
        loginViews.add(view?.findViewById<View>(R.id.siv_pwd))
        loginViews.add(view?.findViewById<View>(R.id.siv_area))
        loginViews.add(view?.findViewById<View>(R.id.siv_order))
        loginViews.add(view?.findViewById<View>(R.id.siv_logout))
        loginViews.add(view?.findViewById<View>(R.id.cl_user_info))
        loginViews.add(view?.findViewById<View>(R.id.tv_vip))
        loginViews.add(view?.findViewById<View>(R.id.tv_collect))
        loginViews.add(view?.findViewById<View>(R.id.tv_note))
        loginViews.add(view?.findViewById<View>(R.id.tv_err_exercise))
        loginViews.add(view?.findViewById<View>(R.id.siv_msg))
        loginViews.add(view?.findViewById<View>(R.id.siv_score))
        loginViews.add(view?.findViewById<View>(R.id.siv_invite))
        // A count of 3 shows the badge with "3"; zero or less hides it. onEvent repeats the same
        // logic.
        if (NetDataManager.getMsgUnreadCount() > 0) {
            view?.findViewById<TextView>(R.id.tv_msg_num)!!.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_msg_num)!!.text = NetDataManager.getMsgUnreadCount().toString()
        } else {
            view?.findViewById<TextView>(R.id.tv_msg_num)!!.visibility = View.GONE
        }
        // The result arrives through unPayOrderNumLiveData, which is observed in bindEvent.
        orderViewModel.getUnPayOrderNumber()
    }

    override fun bindEvent() {
        super.bindEvent()
        // Every clickable view shares this fragment as its listener, and onClick tells them apart
        // by view id.
        view?.findViewById<SettingItemView>(R.id.siv_mobile)!!.setOnClickListener(this)
        view?.findViewById<SettingItemView>(R.id.siv_pwd)!!.setOnClickListener(this)
        view?.findViewById<SettingItemView>(R.id.siv_area)!!.setOnClickListener(this)
        view?.findViewById<SettingItemView>(R.id.siv_order)!!.setOnClickListener(this)
        // Only sets the dot image; the observer below decides whether it is visible.
        view?.findViewById<SettingItemView>(R.id.siv_order)!!.setTagImage(R.drawable.icon_red_dot_6dp)
        view?.findViewById<SettingItemView>(R.id.siv_protocol)!!.setOnClickListener(this)
        view?.findViewById<SettingItemView>(R.id.siv_help)!!.setOnClickListener(this)
        view?.findViewById<SettingItemView>(R.id.siv_setting)!!.setOnClickListener(this)
        view?.findViewById<SettingItemView>(R.id.siv_logout)!!.setOnClickListener(this)
        view?.findViewById<ConstraintLayout>(R.id.cl_user_info)!!.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_collect)!!.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_note)!!.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_err_exercise)!!.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_course)!!.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.ll_vip)!!.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_unlogin)!!.setOnClickListener(this)
        view?.findViewById<SettingItemView>(R.id.siv_msg)!!.setOnClickListener(this)
        view?.findViewById<SettingItemView>(R.id.siv_invite)!!.setOnClickListener(this)
        view?.findViewById<SettingItemView>(R.id.siv_score)!!.setOnClickListener(this)
        // The fragment is the lifecycle owner here. A null or zero count hides the dot, and a
        // count of 2 shows it.
        orderViewModel.unPayOrderNumLiveData.observe(this) {
            if (it != null && it > 0) {
                view?.findViewById<SettingItemView>(R.id.siv_order)!!
                    .setTagImageVisibility(View.VISIBLE)
            } else {
                view?.findViewById<SettingItemView>(R.id.siv_order)!!
                    .setTagImageVisibility(View.GONE)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so changes made in screens opened from here (nickname, area,
        // points) appear on return.
        updateUserInfo()
    }

    override fun onClick(v: View?) {
        // The login check comes before the id dispatch. A signed-out tap on a view in loginViews
        // opens login and skips its normal screen.
        if (!loginState) {
            if (loginViews.contains(v)) {
                LoginActivity.start(activity)
                return
            }
        }
        when (v?.id) {
            com.zenratia.epaper.R.id.siv_protocol -> startActivity(
                Intent(
                    context,
                    UserPrivateProtocolActivity::class.java
                )
            )
            com.zenratia.epaper.R.id.siv_help -> startActivity(Intent(context, HelpActivity::class.java))
            com.zenratia.epaper.R.id.siv_setting -> startActivity(Intent(context, SettingActivity::class.java))
            com.zenratia.epaper.R.id.cl_user_info -> startActivity(Intent(context, UserInfoEditActivity::class.java))
            com.zenratia.epaper.R.id.siv_area -> {
                startActivity(
                    Intent(
                        context,
                        AreaSelectActivity::class.java
                    )
                )
            }
            com.zenratia.epaper.R.id.siv_order -> startActivity(Intent(context, OrderListActivity::class.java))
            // Logs out only when the confirm dialog returns the positive button; any other button
            // does nothing.
            com.zenratia.epaper.R.id.siv_logout -> {
                IDialog.getInstance().showChooseDialog(activity, null, "确认退出登录？", true
                ) { which ->
                        when(which) {
                            DialogInterface.BUTTON_POSITIVE -> {
                                logout()
                            }
                        }
                }
            }
            com.zenratia.epaper.R.id.siv_pwd -> startActivity(Intent(context, VerifyPhoneActivity::class.java))
            com.zenratia.epaper.R.id.tv_collect -> {
                CourseListSelectActivity.start(activity, CourseListSelectActivity.TYPE_COLLECT)
            }
            com.zenratia.epaper.R.id.tv_note -> {
                CourseListSelectActivity.start(activity, CourseListSelectActivity.TYPE_EXERCISE_NOTE)
            }
            com.zenratia.epaper.R.id.tv_err_exercise -> {
                CourseListSelectActivity.start(activity, CourseListSelectActivity.TYPE_ERR_EXERCISE)
            }
            com.zenratia.epaper.R.id.tv_course -> {
                // Opens the other app by package name if it is installed. Otherwise it opens the
                // download page with ACTION_VIEW.
                if (ApplicationUtil.hasPackage(
                        activity,
                        "com.zenratia.A6072114656807"
                    )
                ) {
                    ApplicationUtil.openPackage(
                        activity,
                        "com.zenratia.A6072114656807"
                    )
                } else {
                    // 未安装时打开下载页
                    try {
                        val url = "https://www.app-portal.example/download/app/" //下载地址
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        // Any exception here is swallowed, for example when no activity can handle
                        // the URI, so the tap just does nothing.
                        activity.startActivity(intent)
                    } catch (ex: Exception) {
                        // 无法打开下载页时忽略
                    }
                }
            }
            com.zenratia.epaper.R.id.ll_vip -> {
                // A null or empty grade opens the membership info screen, and any grade opens the
                // member details screen. This is the same test that sets the tv_vip label in
                // updateUserInfo.
                if(NetDataManager.getUserInfoBean()?.grade.isNullOrEmpty()) {
                    FragmentContainerActivity.start(activity, FragmentContainerActivity.TYPE_MEMBER_INFO)
                } else {
                    startActivity(Intent(context, UserMemberActivity::class.java))
                }
            }
            com.zenratia.epaper.R.id.tv_unlogin -> LoginActivity.start(activity)
            com.zenratia.epaper.R.id.siv_msg -> {
                startActivity(Intent(context, MsgListActivity::class.java))
            }
            com.zenratia.epaper.R.id.siv_invite -> {
                startActivity(Intent(context, InviteListActivity::class.java))
            }
            com.zenratia.epaper.R.id.siv_score -> {
                startActivity(Intent(context, ScoreDetailActivity::class.java))
            }
            else -> {
            }
        }
    }

    /**
     * Signed out, only the login prompt is shown and the profile fields keep their old values.
     * Signed in, the prompt is hidden and the fields are filled from the cached bean; if that bean
     * is still null, the method stops after hiding the prompt.
     */
    private fun updateUserInfo() {
        if (!loginState) {
            view?.findViewById<TextView>(R.id.tv_unlogin)!!.visibility = View.VISIBLE
            return
        }
        view?.findViewById<TextView>(R.id.tv_unlogin)!!.visibility = View.GONE
        val userInfo = NetDataManager.getUserInfoBean() ?: return
        ImgLoader.displayHead(
            activity,
            userInfo.portrait,
            view?.findViewById(R.id.iv_user_head)
        )
        // An empty or null nickname falls back to userID.
        view?.findViewById<TextView>(R.id.tv_nick)!!.text =
            if (TextUtils.isEmpty(userInfo.nickName)) userInfo.userID else userInfo.nickName
        // Only the exact value "女" gets the female icon; any other value, null included, gets the
        // male icon.
        if(userInfo.sex == "女") {
            view?.findViewById<TextView>(R.id.tv_nick)!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_female, 0)
        } else {
            view?.findViewById<TextView>(R.id.tv_nick)!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0)
        }
        view?.findViewById<SettingItemView>(R.id.siv_mobile)!!.setValue(userInfo.telephone)
        // The area is read from shared preferences under "location", not from userInfo.
        view?.findViewById<SettingItemView>(R.id.siv_area)!!.setValue(SharePreferencesUtil.getString("location"))
        view?.findViewById<TextView>(R.id.tv_vip)!!.apply {
            // This reads the bean again instead of using userInfo, but it is the same
            // null-or-empty grade test that onClick uses for ll_vip.
            text = if (NetDataManager.getUserInfoBean()?.grade.isNullOrEmpty()) {
                "开通会员"
            } else {
                "查看会员"
            }
        }
        // point is shown as text, so 120 appears as "120".
        view?.findViewById<SettingItemView>(R.id.siv_score)!!.setValue(userInfo.point.toString())
    }

    private fun logout() {
        // Runs in GlobalScope on the main dispatcher, so the logout finishes even if the fragment
        // is destroyed while the request is still running.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // A failed server logout is ignored, so the local logout below runs either way.
                UserRepository.instance.logout()
            } catch (e: Exception) {
            }
            HlsApp.instance.logout(0)
        }
    }

    /**
     * EventBus delivers this on the main thread, so the views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        // Only the "main_count" key is handled; it recomputes the badge from NetDataManager's
        // current unread count.
        when (event.key) {
            "main_count" -> {
                if (NetDataManager.getMsgUnreadCount() > 0) {
                    view?.findViewById<TextView>(R.id.tv_msg_num)!!.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.tv_msg_num)!!.text = NetDataManager.getMsgUnreadCount().toString()
                } else {
                    view?.findViewById<TextView>(R.id.tv_msg_num)!!.visibility = View.GONE
                }
            }
        }
    }
}
