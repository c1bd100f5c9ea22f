package com.dallalor.zenratia.ui.login

import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_verify_phone.*

/**
 * 验证手机号
 */
class VerifyPhoneActivity : BaseActivity(),View.OnClickListener,
    TextWatcher {

    // Lazy creation defers the provider lookup to first use; ViewModelProvider keyed on this
    // activity hands back the same UserViewModel for the activity's lifetime.
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_verify_phone
    }

    override fun initData() {
        super.initData()
        // Submit starts disabled and is re-enabled only by the text watchers, once both the phone
        // and code fields are non-empty after trimming.
        tv_submit.isEnabled = false
        // An error whose message is exactly "isRepeat" sets the flag to true, just as a positive
        // isRepeatLiveData result would.
        userViewModel.errorLiveData.observe(this, Observer {
            if ("isRepeat" == it) {
                isRepeat = true
            }
        })
        // Each lookup result overwrites the flag, so the latest response for the typed number
        // decides whether sending and submitting may proceed.
        userViewModel.isRepeatLiveData.observe(this, Observer {
            isRepeat = it
        })

        // The received code is stored only so that submit can tell a code has been requested; it
        // is never compared with the typed code.
        userViewModel.sendVCodeLiveData.observe(this, Observer {
            realCode = it
        })

        // A second observer on the same errorLiveData closes the progress dialog on any error,
        // whatever its message.
        userViewModel.errorLiveData.observe(this, Observer {
            dismissProgressDialog()
        })
    }
    override fun bindEvent() {
        super.bindEvent()
        tv_code.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        // Every phone edit clears isRepeat before anything else, so a lookup result for an earlier
        // number cannot carry over. A new lookup is sent only once the number passes
        // isChinaMobile, and the flag stays false until that response arrives.
        this.et_phone.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                isRepeat = false
                val phone = et_phone.text.toString().trim()
                if (StringUtil.isChinaMobile(phone)){
                    userViewModel.isRepeat(phone)
                }
                val code = et_code.text.toString().trim()
                tv_submit.isEnabled = phone.isNotEmpty() && code.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // The code field uses the activity's own afterTextChanged, which only updates whether
        // submit is enabled and starts no lookup.
        this.et_code.addTextChangedListener(this)

    }

    private var timer: CountDownTimer?=null
    var isRepeat = false
    // Both buttons apply the same checks in order: network, then phone format, then isRepeat. Only
    // the first failing check shows its toast.
    override fun onClick(v: View?) {
        when(v){
            tv_code->{
                if (NetworkUtil.isNetworkAvailable()){
                    val phone = et_phone.text.toString().trim()
                    if (StringUtil.isChinaMobile(phone)){
                        if (isRepeat){
                            // The countdown starts before the request is sent, so tv_code stays
                            // disabled for ten seconds even if sending fails.
                            startTimer(10000)
                            et_code.setText("")
                            userViewModel.sendVerifyCode(et_phone.text.toString().trim())
                        }else{
                            ToastUtil.showToastShort("您输入的电话未注册")
                        }
                    }else{
                        ToastUtil.showToastShort("手机号有误")
                    }
                }else{
                    ToastUtil.showNetUnAvailableToast()
                }
            }
            tv_submit->{
                if (NetworkUtil.isNetworkAvailable()){
                    val phone = et_phone.text.toString().trim()
                    if (StringUtil.isChinaMobile(phone)){
                        if (isRepeat){

                            val code = et_code.text.toString().trim()

                            // realCode is set once the code was sent; the server checks the
                            // typed code when the new password is submitted.
                            if (realCode != null){
                                // Navigation requires only that a code was received at some point;
                                // realCode is not cleared when the phone number changes.
                                startActivity(
                                    Intent(this,
                                        SetPwdByCodeActivity::class.java)
                                        .putExtra("telephone",phone)
                                        .putExtra("vcode",code))
                            }else{
                                ToastUtil.showToastShort("请先获取验证码")
                            }
                        }else{
                            ToastUtil.showToastShort("您输入的电话未注册")
                        }
                    }else{
                        ToastUtil.showToastShort("手机号有误")
                    }
                }else{
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        }
    }
    var realCode :String?=null

    // Any previous countdown is cancelled first, so only one timer ever writes to tv_code.
    private fun startTimer(millisInFuture:Long){

        timer?.cancel()
        tv_code.isEnabled = false
        timer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onFinish() {
                tv_code.isEnabled = true
                tv_code.text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_code.isEnabled = false
                // Adding 500 before dividing rounds to the nearest second, so 9,980 ms left shows
                // (9980+500)/1000 = 10.
                tv_code.text = "${(millisUntilFinished+500)/1000}秒"
            }
        }
        timer?.start()
    }
    private fun cancelTimer(){
        timer?.cancel()
        timer = null
    }

    // Cancelling here stops onTick and onFinish from touching tv_code after the activity is
    // destroyed.
    override fun onDestroy() {
        super.onDestroy()
        cancelTimer()
    }

    // This handler only recomputes whether submit is enabled from both fields; it leaves isRepeat
    // untouched.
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
