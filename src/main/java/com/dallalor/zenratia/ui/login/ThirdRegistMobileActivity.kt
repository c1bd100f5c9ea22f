/*
 * Completes a third-party sign-up by collecting a phone number and verification code and writing
 * them into the ThirdRegistInfo passed in through start. Requesting a code validates the number,
 * starts a ten-second countdown on the code button and asks the view model to send the code.
 * Submitting validates the number again, fills the bean and calls thirdPartyRegister. When
 * registerLiveData emits the user, the app records the login, opens MainGroupActivity and finishes
 * the other tracked activities; an error only dismisses the progress dialog. The countdown is
 * cancelled in onDestroy.
 */
package com.dallalor.zenratia.ui.login

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ThirdRegistInfo
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_third_regist_mobile.*

class ThirdRegistMobileActivity : BaseActivity(), View.OnClickListener, TextWatcher {
    override fun getLayoutResId(): Int {
        return R.layout.activity_third_regist_mobile
    }

    // Read from the "arg" extra in initData. It must be set before submit, which dereferences it
    // with !!.
    var reqBean: ThirdRegistInfo? = null

    // Holds the running countdown so that a new code request can cancel the old one and onDestroy
    // can stop it.
    private var timer: CountDownTimer? = null

    private val userViewModel by lazy {
        ViewModelProvider(this)[UserViewModel::class.java]
    }

    companion object {
        /**
         * The bean is stored under "arg" and read back with getParcelableExtra, so ThirdRegistInfo
         * has to be Parcelable.
         */
        fun start(context: Context, reqBean: ThirdRegistInfo) {
            Intent(context, ThirdRegistMobileActivity::class.java).apply {
                putExtra("arg", reqBean)
            }.also {
                context.startActivity(it)
            }
        }
    }

    override fun initData() {
        super.initData()
        reqBean = intent.getParcelableExtra("arg")

        tv_submit.isEnabled = false
        userViewModel.registerLiveData.observe(this, Observer<UserInfoBean> {
            HlsApp.appContext.loginSuccess(it)
            startActivity(Intent(this, MainGroupActivity::class.java))
            ActivityTask.getInstance().finishAllBut(MainGroupActivity::class.java)
        })

        userViewModel.errorLiveData.observe(this, Observer {
            dismissProgressDialog()
        })
    }

    override fun bindEvent() {
        super.bindEvent()

        tv_code.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        // The phone field has its own watcher with the same rule as afterTextChanged below: submit
        // is enabled only when both phone and code are non-empty after trimming.
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val phone = et_phone.text.toString().trim()
                val code = et_code.text.toString().trim()

                tv_submit.isEnabled = phone.isNotEmpty() && code.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        et_code.addTextChangedListener(this)
    }

    override fun onClick(v: View?) {
        // Matches the clicked view by equality against the synthetic view references rather than
        // by id.
        when (v) {
            //获取验证码
            tv_code -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    val phone = et_phone.text.toString()
                    if (StringUtil.isChinaMobile(phone.trim())) {
                        // The countdown starts and the old code is cleared before the request is
                        // sent, so the button stays locked for ten seconds whatever the outcome.
                        startTimer(10000)
                        et_code.setText("")

                        phone.let {
                            userViewModel.sendVerifyCode(it.trim())
                        }
                    } else {
                        ToastUtil.showToastShort("手机号有误")
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
            tv_submit -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    val phone = et_phone.text.toString()
                    if (StringUtil.isChinaMobile(phone.trim())) {


                        showProgressDialog(false)
                        // Both values are trimmed before they are written into the bean that the
                        // view model receives.
                        reqBean!!.code = et_code.text.toString().trim()
                        reqBean!!.telephone = et_phone.text.toString().trim()
                        reqBean.let {
                            userViewModel.thirdPartyRegister(it!!)
                        }
                    } else {
                        ToastUtil.showToastShort("手机号有误")
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        }

    }

    private fun startTimer(millisInFuture: Long) {
        // Any previous countdown is cancelled first, so two timers never update the button at
        // once.
        timer?.cancel()
        tv_code.isEnabled = false
        timer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onFinish() {
                tv_code.isEnabled = true
                tv_code.text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_code.isEnabled = false
                // Adding 500 before dividing rounds to the nearest second: 9600 ms left gives
                // 10100 / 1000 = 10, and 9400 ms gives 9.
                tv_code.text = "${(millisUntilFinished + 500) / 1000}秒"
            }
        }
        timer?.start()
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so that onTick and onFinish no longer run against this activity's
        // views.
        cancelTimer()
    }

    // Used only by et_code; et_phone has its own anonymous watcher with the same logic.
    override fun afterTextChanged(s: Editable?) {
        val phone = et_phone.text.toString().trim()
        val code = et_code.text.toString().trim()

        tv_submit.isEnabled = phone.isNotEmpty() && code.isNotEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
