/*
 * Lets a user change their password: the old password and the new one entered twice are checked on
 * submit, then sent to UserViewModel.modifyPwd. The submit button is enabled only while all three
 * fields are non-empty, and afterTextChanged recomputes this on every edit. Any emission from
 * modifyPwdLiveData closes the screen, an error only dismisses the progress dialog, and the title
 * bar's right-hand text opens VerifyPhoneActivity.
 */
package com.dallalor.zenratia.ui.login

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_modify_pwd.*

class ModifyPwdActivity : BaseActivity(), View.OnClickListener, TextWatcher{

    private val userViewModel by lazy { ViewModelProvider(this)[UserViewModel::class.java] }

    override fun getLayoutResId(): Int = R.layout.activity_modify_pwd

    override fun initData() {
        super.initData()
        // Disabled at start because afterTextChanged only runs once the user edits a field.
        tv_submit.isEnabled = false

        userViewModel.modifyPwdLiveData.observe(this) {
            finish()
        }

        // Errors keep the screen open so the user can retry; this removes the dialog shown before
        // the request.
        userViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
        }

        titlebar.tv_right.apply {
            text = "忘记密码"
            visibility = View.VISIBLE
            setOnClickListener { startActivity(Intent(this@ModifyPwdActivity, VerifyPhoneActivity::class.java)) }
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_submit.setOnClickListener(this)

        // One watcher serves all three fields, and it re-reads every field, so it doesn't matter
        // which one changed.
        et_pwd_old.addTextChangedListener(this)
        et_pwd.addTextChangedListener(this)
        et_pwd1.addTextChangedListener(this)
    }

    override fun onClick(v: View?) {
        when(v){
            tv_submit -> {
                // Checks run in order: network, the two new entries match, strength of at least 1,
                // then format. The first failure shows a toast and returns before any request.
                // Inputs are trimmed, so "abc " and "abc" count as matching.
                if (NetworkUtil.isNetworkAvailable()){
                    val oldPwd = et_pwd_old.text.toString().trim()
                    val password = et_pwd.text.toString().trim()
                    val password1 = et_pwd1.text.toString().trim()
                    if (password == password1){
                        if (StringUtil.checkPwdStrength(password, null) < 1){
                            ToastUtil.showToastShort("密码太简单")
                            return
                        }
                        if (!StringUtil.isValidPwd(password)){
                            ToastUtil.showToastShort("密码格式错误")
                            return
                        }
                        showProgressDialog(false)
                        userViewModel.modifyPwd(oldPwd, password)
                    }else{
                        ToastUtil.showToastShort("两次密码不一致")
                        return
                    }
                }else{
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        }
    }

    // Example: old "x", new "" and confirm "y" give false, so the button stays disabled.
    override fun afterTextChanged(s: Editable?) {
        val oldPwd = et_pwd_old.text.toString().trim()
        val newPwd = et_pwd.text.toString().trim()
        val newPwd1 = et_pwd1.text.toString().trim()
        tv_submit.isEnabled = oldPwd.isNotEmpty() && newPwd.isNotEmpty() && newPwd1.isNotEmpty()
    }

    // Empty bodies required by TextWatcher; only afterTextChanged is used.
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

}
