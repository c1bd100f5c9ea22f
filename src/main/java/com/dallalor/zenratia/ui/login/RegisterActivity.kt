/*
 * Runs the sign-up screen, which collects a phone number, a password and a verification code, and
 * registers the user through UserViewModel. Editing the phone number asks the view model whether
 * that number is already taken, and the answer is kept in isRepeat. The code button and the submit
 * button both refuse a number that is invalid or taken. The code button also starts a ten-second
 * countdown on its own label. When registration succeeds, the app marks the user as logged in,
 * opens the main screen and finishes every other activity.
 */
package com.dallalor.zenratia.ui.login

import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.ui.protocol.UserPrivateProtocolActivity
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity: BaseActivity(), View.OnClickListener, TextWatcher {

	private val userViewModel: UserViewModel by lazy {
		ViewModelProvider(this).get(UserViewModel::class.java)
	}

	override fun getLayoutResId(): Int {
		return R.layout.activity_register
	}

	override fun initData() {
		super.initData()
		// showPW starts true, so this first toggle flips it to false and the password begins
		// masked.
		changePWshow()
		// Stays disabled until a text watcher sees phone, password and code all non-empty after
		// trimming.
		tv_submit.isEnabled = false
		userViewModel.registerLiveData.observe(this) {
			HlsApp.appContext.loginSuccess(it)
			startActivity(Intent(this, MainGroupActivity::class.java))
			// This runs after startActivity, so MainGroupActivity is the only activity left on the
			// task.
			ActivityTask.getInstance().finishAllBut(MainGroupActivity::class.java)
		}
		userViewModel.isRepeatLiveData.observe(this) {
			isRepeat = it
		}
		userViewModel.errorLiveData.observe(this) {
			// Errors only close the progress dialog opened on submit, so the form stays filled for
			// another try.
			dismissProgressDialog()
		}
	}

	override fun bindEvent() {
		super.bindEvent()
		iv_pwd_see.setOnClickListener(this)
		tv_code.setOnClickListener(this)
		tv_submit.setOnClickListener(this)
		tv_protocol.setOnClickListener(this)
		iv_check.setOnClickListener(this)
		tv_check.setOnClickListener(this)
		et_phone.addTextChangedListener(object : TextWatcher{
			override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
			}

			override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
			}

			override fun afterTextChanged(p0: Editable?) {
				// Clears the previous number's answer first, so a stale "taken" flag cannot block
				// a new number. Until the view model replies, isRepeat reads false.
				isRepeat = false
				val phone = et_phone.text.toString().trim()
				if(StringUtil.isChinaMobile(phone)) {
					userViewModel.isRepeat(phone)
				}
				val pw = et_pwd.text.toString().trim()
				val code = et_code.text.toString().trim()
				// This repeats the enable rule in afterTextChanged below, because the phone field
				// has its own watcher for the duplicate check.
				tv_submit.isEnabled = phone.isNotEmpty() && pw.isNotEmpty() && code.isNotEmpty()
			}

		})
		et_pwd.addTextChangedListener(this)
		et_code.addTextChangedListener(this)
	}

	var showPW = true
	private fun changePWshow() {
		showPW = !showPW
		if(showPW) {
			et_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
			// Puts the cursor back at the end after the input type changes.
			et_pwd.setSelection(et_pwd.length())
			iv_pwd_see.setImageResource(R.drawable.icon_pwd_show)
		} else {
			et_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
			et_pwd.setSelection(et_pwd.length())
			iv_pwd_see.setImageResource(R.drawable.icon_pwd_hide)
		}
	}

	override fun onClick(v: View?) {
		if(v == iv_pwd_see) {
			changePWshow()
		} else if(v == tv_code) {
			if(!NetworkUtil.isNetworkAvailable()) {
				ToastUtil.showNetUnAvailableToast()
				return
			}
			val phone = et_phone.text.toString().trim()
			if(!StringUtil.isChinaMobile(phone)) {
				ToastUtil.showToastShort("手机号有误")
				return
			}
			if(isRepeat) {
				ToastUtil.showToastShort("您输入的电话已存在")
				return
			}
			// Starts a 10000 ms countdown that ticks every 1000 ms. It starts before the code
			// request is sent and does not depend on whether that request succeeds.
			startTimer(10000)
			et_code.setText("")
			userViewModel.sendVerifyCode(et_phone.text.toString().trim())
		} else if(v == tv_submit) {
			if(!iv_check.isSelected) {
				ToastUtil.showToastShort("请先同意用户协议与隐私政策！")
				return
			}
			if(!NetworkUtil.isNetworkAvailable()) {
				ToastUtil.showNetUnAvailableToast()
				return
			}
			val phone = et_phone.text.toString().trim()
			if(!StringUtil.isChinaMobile(phone)) {
				ToastUtil.showToastShort("手机号有误")
				return
			}
			if(isRepeat) {
				ToastUtil.showToastShort("您输入的电话已存在")
				return
			}
			val pwd = et_pwd.text.toString().trim()
			// A strength score below 1 is rejected before the format check runs.
			if(StringUtil.checkPwdStrength(pwd, null) < 1) {
				ToastUtil.showToastShort("密码太简单")
				return
			}
			if(!StringUtil.isValidPwd(pwd)) {
				ToastUtil.showToastShort("密码格式错误")
				return
			}
			showProgressDialog(false)
			userViewModel.register(et_phone.text.toString().trim(), et_code.text.toString().trim(), et_pwd.text.toString().trim())
		} else if(v == tv_protocol) {
			startActivity(Intent(this, UserPrivateProtocolActivity::class.java))
		} else if(v == tv_check || v == iv_check) {
			iv_check.isSelected = !iv_check.isSelected
		}
	}

	private var timer: CountDownTimer? = null
	var isRepeat = false

	private fun startTimer(leftTime: Long) {
		// Cancels any countdown still running, so two timers cannot write to the same label.
		timer?.cancel()
		tv_code.isEnabled = false
		timer = object : CountDownTimer(leftTime, 1000){
			override fun onFinish() {
				tv_code.isEnabled = true
				tv_code.text = "获取验证码"
			}

			override fun onTick(millisUntilFinished: Long) {
				tv_code.isEnabled = false
				// Adding 500 rounds to the nearest second. For example, 9996 ms gives
				// (9996+500)/1000 = 10, and 4480 ms gives 4.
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
		// Stops the countdown so its callbacks do not touch the views after the activity is
		// destroyed.
		cancelTimer()
	}

	override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
	}

	override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
	}

	// The password and code fields share this watcher, which applies the same all-fields-filled
	// rule as the phone watcher.
	override fun afterTextChanged(p0: Editable?) {
		val phone = et_phone.text.toString().trim()
		val pw = et_pwd.text.toString().trim()
		val code = et_code.text.toString().trim()
		tv_submit.isEnabled = phone.isNotEmpty() && pw.isNotEmpty() && code.isNotEmpty()
	}
}
