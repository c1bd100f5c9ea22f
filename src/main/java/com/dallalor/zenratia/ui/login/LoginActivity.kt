/*
 * Signs a user in by phone number, with either an SMS code or a password, or through WeChat or QQ
 * authorization. Every login action in onClick first needs the agreement checkbox selected and a
 * network connection. Phone logins go straight to userViewModel. WeChat results arrive as an
 * EventBus event and QQ results through onActivityResult; publicViewModel turns either into a user
 * profile, whose LiveData observer calls the matching third-party login. The result on
 * thirdLoginLiveData either finishes the activity or, for code 213, opens the phone-binding
 * registration screen. That registration step uses the profile cached for the platform stored in
 * thirdType.
 */
package com.dallalor.zenratia.ui.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ApplicationUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.QQUserInfo
import com.dallalor.zenratia.bean.ThirdRegistInfo
import com.dallalor.zenratia.bean.WxUserInfo
import com.dallalor.zenratia.ui.protocol.UserPrivateProtocolActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.util.WeChatUtil
import com.dallalor.zenratia.viewmodel.PublicViewModel
import com.dallalor.zenratia.viewmodel.UserViewModel
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class LoginActivity : BaseActivity(), View.OnClickListener, TextWatcher {
    /**
     * Starts at 0 rather than 2, so the first updateView(2) call in initData is not skipped by its
     * equality guard.
     */
    var loginType = 0//2 手机验证码登录    1 密码登录
    /**
     * Set just before an authorization starts. onActivityResult and the code 213 branch read it to
     * choose the QQ or WeChat path; it keeps its last value afterwards.
     */
    var thirdType = 0//1 微信登录    2 QQ登录
    /**
     * Profiles stay cached after the first fetch, so a later tap on the same platform skips SDK
     * authorization and calls the third-party login directly with the stored unionid.
     */
    var wxUserInfo: WxUserInfo? = null
    var qqUserInfo: QQUserInfo? = null
    /**
     * Created on the first QQ tap and reused; QQLoginListener reads it with !! when requesting the
     * user profile.
     */
    var mTencent: Tencent? = null
    var mQQLoginListener: QQLoginListener? = null

    /**
     * At most one countdown is kept; startTimer cancels the previous one and cancelTimer clears it
     * on destroy.
     */
    private var timer: CountDownTimer? = null //验证码计时器

    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    private val publicViewModel: PublicViewModel by lazy {
        ViewModelProvider(this).get(PublicViewModel::class.java)
    }

    /**
     * showPW starts true, so the first switch to password mode applies the visible input type.
     * isFirst then lets onClick flip it once, so the field ends up masked.
     */
    var showPW = true
    var isFirst = true

    companion object {
        /**
         * Convenience launcher; it uses the given context as is and adds no extras or flags.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }

    override fun getLayoutResId() = R.layout.activity_login

    /**
     * Submit stays disabled until afterTextChanged sees both fields non-blank. The screen opens in
     * SMS-code mode, and the phone field is prefilled from the preference key "phone".
     */
    override fun initData() {
        super.initData()
        tv_submit.isEnabled = false
        updateView(2)
        et_tel.setText(SharePreferencesUtil.getString("phone"))
    }

    override fun bindEvent() {
        super.bindEvent()
        ttv_vcode.setOnClickListener(this)
        ttv_pwd.setOnClickListener(this)
        iv_pwd_see.setOnClickListener(this)
        tv_code.setOnClickListener(this)
        tv_forget_pwd.setOnClickListener(this)
        tv_register.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        iv_qq_login.setOnClickListener(this)
        iv_wechat_login.setOnClickListener(this)
        iv_check.setOnClickListener(this)
        tv_check.setOnClickListener(this)
        tv_protocol.setOnClickListener(this)
        et_tel.addTextChangedListener(this)
        et_pwd.addTextChangedListener(this)

        // Any error posted by userViewModel only hides the progress dialog; no message is shown
        // here.
        userViewModel.errorLiveData.observe(this, Observer {
            dismissProgressDialog()
        })

        // Second step of WeChat login: the fetched profile is cached for the code 213 path, then
        // its unionid is sent to the backend login.
        publicViewModel.wxUserInfoLiveData.observe(this, Observer {
            wxUserInfo = it
            userViewModel.wxThirdLogin(it.unionid)
        })
        // Same chain as WeChat: the cached QQ profile feeds both the login call and a possible
        // registration.
        publicViewModel.qqUserInfoLiveData.observe(this, Observer {
            qqUserInfo = it
            userViewModel.qqThirdLogin(it.unionid)
        })
        // A successful phone login hands the result to the app object and closes this screen.
        userViewModel.loginLiveData.observe(this, Observer {
            HlsApp.instance.loginSuccess(it)
            finish()
        })

        userViewModel.thirdLoginLiveData.observe(this, Observer {
            dismissProgressDialog()
            // On success, data is assumed non-null through !!.
            if (it.isSuccess) {
                HlsApp.appContext.loginSuccess(it.data!!)
                finish()
            } else {
                // 213: 第三方账号尚未绑定手机号，进入注册绑定流程
                if (it.code == 213) {
                    // The profile observers fill the cached profile before the third-party login
                    // is called, which is why the !! reads below are expected to succeed.
                    // thirdType 1 means WeChat; any other value takes the QQ branch.
                    val info = ThirdRegistInfo()
                    info.userDeviceID = SystemUtil.getDeviceUUID(mThis)
                    if (thirdType == 1) {
                        info.loginType = "微信"
                        info.UID = wxUserInfo!!.unionid
                        info.city = wxUserInfo!!.province
                        info.nickName = wxUserInfo!!.nickname
                        info.portrait = wxUserInfo!!.headimgurl
                        // The WeChat sex value is compared with 1 and 2 to pick a label; any other
                        // value leaves sex null.
                        info.sex =
                            if (wxUserInfo!!.sex.equals(1)) "男" else if (wxUserInfo!!.sex.equals(2)) "女" else null
                    } else {
                        info.loginType = "QQ"
                        info.QQID = qqUserInfo!!.unionid
                        info.city = qqUserInfo!!.province
                        info.nickName = qqUserInfo!!.nickname
                        info.portrait = qqUserInfo!!.figureurl_qq_2
                        // The QQ sex value is copied through unchanged.
                        info.sex = qqUserInfo!!.sex
                    }
                    ThirdRegistMobileActivity.start(mThis, info)
                } else {
                    // Other failure codes only show the server message.
                    ToastUtil.showToastShort(it.msg)
                }
            }
        })
    }

    /**
     * Does nothing if the requested mode is already active, so tapping the current tab does not
     * clear the field. Type 2 uses numeric input for the code. Type 1 picks a visible or masked
     * password from showPW. Any other value skips the view changes but still clears the field and
     * stores the type.
     */
    private fun updateView(type: Int) {
        if (loginType == type) return
        when (type) {
            2 -> {
                et_pwd.hint = "请输入验证码"
                et_pwd.inputType = InputType.TYPE_CLASS_NUMBER
                tv_forget_pwd.visibility = View.GONE
                tv_login_desc.visibility = View.VISIBLE
                iv_pwd_see.visibility = View.GONE
                tv_code.visibility = View.VISIBLE
            }
            1 -> {
                et_pwd.hint = "请输入密码"
                if (showPW) et_pwd.inputType =
                    (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                else et_pwd.inputType =
                    (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                tv_forget_pwd.visibility = View.VISIBLE
                tv_login_desc.visibility = View.GONE
                tv_code.visibility = View.GONE
                iv_pwd_see.visibility = View.VISIBLE
            }
            else -> {

            }
        }
        // Clearing on every real switch keeps an SMS code from being submitted as a password and
        // the other way round.
        et_pwd.setText("")
        loginType = type
    }

    /**
     * 切换密码可见性
     */
    private fun changePWshow() {
        // Flips first, so the branch below applies the new state. For example, true becomes false,
        // which masks the text and shows the hide icon.
        showPW = !showPW
        if (showPW) {
            //密码可见
            et_pwd.inputType =
                (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            // Puts the caret back at the end of the text after the input type is swapped.
            et_pwd.setSelection(et_pwd.length())
            iv_pwd_see.setImageResource(R.drawable.icon_pwd_show)
        } else {
            //隐藏密码
            et_pwd.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            et_pwd.setSelection(et_pwd.length())
            iv_pwd_see.setImageResource(R.drawable.icon_pwd_hide)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ttv_vcode -> {
                updateView(2)
                ttv_vcode.setChecked(true)
                ttv_pwd.setChecked(false)
            }
            R.id.ttv_pwd -> {
                updateView(1)
                ttv_vcode.setChecked(false)
                ttv_pwd.setChecked(true)
                // Only on the first switch: updateView(1) has just made the text visible because
                // showPW is true. Flipping once makes it masked with the hide icon; later switches
                // keep whatever the user last chose.
                if (isFirst) {
                    changePWshow()
                    isFirst = false
                }
            }
            R.id.iv_pwd_see -> {
                changePWshow()
            }
            // The checkbox image and its label both toggle the same selected state. That state
            // gates sending a code, submit, QQ and WeChat.
            R.id.iv_check, R.id.tv_check -> {
                iv_check.isSelected = !iv_check.isSelected
            }
            R.id.tv_forget_pwd -> {
                startActivity(Intent(this, VerifyPhoneActivity::class.java))
            }
            R.id.tv_register -> {
                startActivity(Intent(this, RegisterActivity::class.java))
            }
            R.id.tv_code -> {
                if (iv_check.isSelected) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        // The field is cleared and the countdown starts before the request goes
                        // out, so the button is locked even while the request is still in flight.
                        et_pwd.setText("")
                        // 10000 ms with 1000 ms ticks gives about ten updates before the button
                        // comes back.
                        startTimer(10000)
                        //发送验证码
                        userViewModel.sendVerifyCode(et_tel.text.toString().trim())
                    } else ToastUtil.showNetUnAvailableToast()
                } else {
                    ToastUtil.showToastShort("请先同意协议内容")
                }
            }
            R.id.tv_protocol -> {
                startActivity(Intent(this, UserPrivateProtocolActivity::class.java))
            }
            R.id.tv_submit -> {
                if (iv_check.isSelected) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        showProgressDialog()
                        // Both modes send the et_pwd text, which holds the password in mode 1 and
                        // the SMS code in mode 2.
                        when (loginType) {
                            1 -> {//密码登录
                                userViewModel.mobilePwdLogin(
                                    et_tel.text.toString().trim(),
                                    et_pwd.text.toString().trim()
                                )
                            }
                            2 -> {//验证码登录
                                userViewModel.mobileVCodeLogin(
                                    et_tel.text.toString().trim(),
                                    et_pwd.text.toString().trim()
                                )
                            }
                        }
                    } else ToastUtil.showNetUnAvailableToast()
                } else {
                    ToastUtil.showToastShort("请先同意协议内容")
                }
            }
            R.id.iv_qq_login -> {
                if (iv_check.isSelected) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        // Must be set before login starts so onActivityResult forwards the result
                        // to the QQ listener.
                        thirdType = 2
                        if (mTencent == null)
                            mTencent = Tencent.createInstance("QQ_APP_ID", HlsApp.instance)
                        // QQ counts as installed if either the SDK check or the package lookup
                        // finds it.
                        if (mTencent!!.isQQInstalled(HlsApp.instance) || ApplicationUtil.hasPackage(
                                HlsApp.instance,
                                "com.tencent.mobileqq"
                            )
                        ) {
                            showProgressDialog()
                            if (mQQLoginListener == null) mQQLoginListener = QQLoginListener()
                            // With no cached profile, the SDK login runs and its result returns
                            // through onActivityResult. Otherwise the backend login is called
                            // directly.
                            if (qqUserInfo == null)
                                mTencent!!.login(this, "all", mQQLoginListener)
                            else
                                userViewModel.qqThirdLogin(qqUserInfo!!.unionid)
                        } else {
                            ToastUtil.showToastShort("请先安装QQ")
                        }
                    } else ToastUtil.showNetUnAvailableToast()
                } else {
                    ToastUtil.showToastShort("请先同意协议内容")
                }
            }
            R.id.iv_wechat_login -> {
                if (iv_check.isSelected) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        thirdType = 1
                        if (wxUserInfo == null) {
                            // The progress dialog appears only when auth() returns true. The
                            // authorization result comes back through onEvent under the key
                            // "wechat_auth".
                            if (WeChatUtil.auth()) {
                                showProgressDialog()
                            }
                        } else {
                            userViewModel.wxThirdLogin(wxUserInfo!!.unionid)
                        }
                    } else ToastUtil.showNetUnAvailableToast()
                } else {
                    ToastUtil.showToastShort("请先同意协议内容")
                }
            }
        }
    }

    /**
     * Shared by the phone and code/password fields. Submit is enabled only when both are non-blank
     * after trimming; for example, a phone field holding only spaces keeps it disabled.
     */
    override fun afterTextChanged(s: Editable?) {
        tv_submit.isEnabled =
            et_tel.text.toString().trim().isNotEmpty() && et_pwd.text.toString().trim()
            .isNotEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * The QQ SDK delivers its login result through activity results, which are forwarded only
     * while a QQ login is in progress.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (thirdType == 2)
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener)
    }

    /**
     * Delivered on the main thread by EventBus. Only the "wechat_auth" key is handled, and any
     * value that is not a SendAuth.Resp is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "wechat_auth" -> {
                val resp = event.value as? SendAuth.Resp ?: return
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        if (StringUtil.isEmpty(resp.code)) {
                            ToastUtil.showToastShort("登录失败")
                            dismissProgressDialog()
                        } else {
                            // The authorization code is exchanged for the profile, and the flow
                            // continues in the wxUserInfoLiveData observer.
                            publicViewModel.getWxAccessToken(resp.code)
                        }
                    }
                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                        ToastUtil.showToastShort("用户拒绝授权")
                        dismissProgressDialog()
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        ToastUtil.showToastShort("用户取消")
                        dismissProgressDialog()
                    }
                    else -> {
                        ToastUtil.showToastShort("登录失败")
                        dismissProgressDialog()
                    }
                }

            }
        }
    }

    /**
     * 开始获取验证码计时
     */
    private fun startTimer(time: Long) {
        // Cancelling first stops an older countdown from writing to tv_code alongside the new one.
        timer?.cancel()
        tv_code.isEnabled = false
        timer = object : CountDownTimer(time, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Disabled again on every tick, so the button stays locked even if something
                // re-enabled it.
                tv_code.isEnabled = false
                // Adding 500 rounds to the nearest second. For example, a tick at 9987 ms gives
                // 10487 / 1000 = 10, and one at 4400 ms gives 4900 / 1000 = 4.
                tv_code.text = "${(millisUntilFinished + 500) / 1000}秒"
            }

            // Unlocks the button and restores its label so a new code can be requested.
            override fun onFinish() {
                tv_code.isEnabled = true
                tv_code.text = "发送验证码"
            }
        }.apply {
            start()
        }
    }

    /**
     * 取消验证码计时
     */
    private fun cancelTimer() {
        // Called from onDestroy so a running countdown stops updating the views of a finished
        // activity.
        timer?.cancel()
        timer = null
    }

    /**
     * Receives the QQ SDK login callbacks. A JSON response leads to a profile request through
     * publicViewModel. Cancel and error show a toast and hide the progress dialog, and warnings
     * are ignored.
     */
    inner class QQLoginListener : IUiListener {
        override fun onComplete(resp: Any?) {
            // A response that is not a JSONObject is dropped without hiding the progress dialog.
            val jsonResp = resp as? JSONObject
            jsonResp?.let {
                // optString returns an empty string for a missing key, so absent fields are passed
                // on as empty values.
                val accessToken = it.optString("access_token")
                val expiresIn = it.optString("expires_in")
                val openId = it.optString("openid")
                publicViewModel.getQQUserInfo(mTencent!!, accessToken, openId, expiresIn)
            }
        }

        override fun onCancel() {
            ToastUtil.showToastShort("取消登录")
            dismissProgressDialog()
        }

        override fun onWarning(warning: Int) {
        }

        override fun onError(err: UiError?) {
            ToastUtil.showToastShort(err?.errorMessage)
            dismissProgressDialog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base class teardown so the countdown is released together with the
        // screen.
        cancelTimer()
    }
}
