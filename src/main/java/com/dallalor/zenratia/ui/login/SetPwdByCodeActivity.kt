/*
 * Lets a user set a new password using a phone number and verification code taken from the
 * launching intent's "telephone" and "vcode" extras. The submit button is enabled only while both
 * password fields hold text. On submit, the two entries are compared, then checked for strength
 * and format, and sent with the phone and code through UserViewModel. When the view model reports
 * success, every tracked activity except the main and login screens is finished; an error only
 * dismisses the progress dialog opened before the request.
 */
package com.dallalor.zenratia.ui.login

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_setpwd_bycode.*

class SetPwdByCodeActivity : BaseActivity(), View.OnClickListener, TextWatcher {

    // Resolved lazily through this activity's ViewModelProvider, so a configuration change returns
    // the same view model instance.
    private val userViewModel by lazy {
        ViewModelProvider(this)[UserViewModel::class.java]
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_setpwd_bycode
    }

    var phone: String = ""
    var code: String = ""
    // Starts true so that the changePWshow call in initData flips it to false, leaving both fields
    // masked on entry.
    var showPW: Boolean = true

    override fun initData() {
        super.initData()
        changePWshow()
        // The !! throws if either extra is absent, so callers must supply both strings.
        phone = intent.getStringExtra("telephone")!!
        code = intent.getStringExtra("vcode")!!

        // Stays disabled until afterTextChanged sees non-blank text in both fields.
        tv_submit.isEnabled = false
        userViewModel.resetPwdByCodeLiveData.observe(this, Observer {
            // Only the listed classes are kept open; ActivityTask finishes every other activity it
            // tracks.
            val tasks = ArrayList<Class<*>>()
            tasks.add(MainGroupActivity::class.java)
            tasks.add(LoginActivity::class.java)
            ActivityTask.getInstance().finishAllBut(tasks)
        })
        userViewModel.errorLiveData.observe(this, Observer {
            dismissProgressDialog()
        })
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_submit.setOnClickListener(this)
        iv_pwd_see.setOnClickListener(this)
        iv_pwd_see1.setOnClickListener(this)
        et_pwd.addTextChangedListener(this)
        et_pwd1.addTextChangedListener(this)
    }

    // Flips showPW and applies the same input type and eye icon to both fields. Only et_pwd has
    // its cursor moved back to the end after the input type changes.
    private fun changePWshow() {
        showPW = !showPW
        if (showPW) {
            et_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            et_pwd1.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            et_pwd.setSelection(et_pwd.length())
            iv_pwd_see.setImageResource(R.drawable.icon_pwd_show)
            iv_pwd_see1.setImageResource(R.drawable.icon_pwd_show)
        } else {
            et_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_TEXT_VARIATION_PASSWORD
            et_pwd1.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_TEXT_VARIATION_PASSWORD
            et_pwd.setSelection(et_pwd.length())
            iv_pwd_see.setImageResource(R.drawable.icon_pwd_hide)
            iv_pwd_see1.setImageResource(R.drawable.icon_pwd_hide)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_pwd_see, R.id.iv_pwd_see1 -> {
                changePWshow()
            }
            R.id.tv_submit -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    val pwd = et_pwd.text.toString().trim()
                    val pwd1 = et_pwd1.text.toString().trim()

                    // Both entries are trimmed before comparing, so "abc " and "abc" count as
                    // equal, and the trimmed value is the one sent.
                    if (pwd == pwd1) {
                        // A strength score below 1 is rejected before the format check runs; the
                        // second argument is passed as null.
                        if (StringUtil.checkPwdStrength(pwd,null) < 1){
                            ToastUtil.showToastShort("密码太简单")
                            return
                        }else if (!StringUtil.isValidPwd(pwd)){
                            ToastUtil.showToastShort("密码格式错误")
                            return
                        }
                        // The dialog is not cancelable, and only the error observer dismisses it.
                        showProgressDialog(false)
                        userViewModel.resetPwdByCode(phone, code, pwd)
                    }else{
                        ToastUtil.showToastShort("两次密码不一致")
                        return
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        }

    }

    // Shared by both password fields, so it reads both fields directly instead of using s.
    override fun afterTextChanged(s: Editable?) {
        val pwd = et_pwd.text.toString().trim()
        val pwd1 = et_pwd1.text.toString().trim()

        tv_submit.isEnabled = pwd.isNotEmpty() && pwd1.isNotEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
