/*
 * Lets the user edit their nickname, sex and portrait, and saves them through UserViewModel.
 * initData fills the form from the cached NetDataManager.userInfoBean. Tapping the head asks for
 * permissions and opens the picker (request 5); the picked image goes to CropImageActivity
 * (request 6), and the crop result starts an upload, first fetching OSS credentials through
 * PublicViewModel if none are cached. isChange, uploading and headUrl link these callbacks to
 * updateUserInfo: submit is refused while an upload is running, and a portrait is sent only after
 * an upload succeeded.
 */
package com.dallalor.zenratia.ui.me

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.jallenia.livepermissions.LivePermissions
import com.jallenia.livepermissions.PermissionResult
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.FileUriUtils
import com.dallalor.core.util.GlideEngine
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.UploadBean
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.net.RetrofitManager
import com.dallalor.zenratia.net.upload.FileUploadListener
import com.dallalor.zenratia.net.upload.FileUploadManager
import com.dallalor.zenratia.ui.common.CropImageActivity
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.viewmodel.PublicViewModel
import com.dallalor.zenratia.viewmodel.UserViewModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.language.LanguageConfig

import kotlinx.android.synthetic.main.activity_user_info_edit.*

import java.io.File

/**
 * Class: UserInfoEditActivity
 *
 * Description: 编辑用户信息
 */
class UserInfoEditActivity : BaseActivity(), View.OnClickListener {
    private val userViewModel by lazy { ViewModelProvider(this).get(UserViewModel::class.java) }
    private val publicViewModel by lazy { ViewModelProvider(this).get(PublicViewModel::class.java) }
    /**
     * Set by a nickname edit, a segment click or a crop result; when false, submit just finishes
     * and back skips the confirmation dialog.
     */
    var isChange = false

    /**
     * 头像
     */
    var headUrl: String? = null

    /**
     * 裁切图
     */
    var cropPath: String? = null

    /**
     * 头像上传中：从裁切完成到上传结束（成功或失败）
     */
    @Volatile
    var uploading = false

    /**
     * 性别 0 男 1 女
     */
    var segmentSex = -1

    override fun getLayoutResId(): Int {
        return R.layout.activity_user_info_edit
    }

    override fun initData() {
        super.initData()
        segment_view.setSegmentText("男生", 0)
        segment_view.setSegmentText("女生", 1)
        segment_view.leftTextView.setBackgroundResource(R.drawable.segment_left_background_1)
        segment_view.rightTextView.setBackgroundResource(R.drawable.segment_right_background_1)
        val textColor = resources.getColorStateList(R.color.segment_text_color_selector_1)
        segment_view.leftTextView.setTextColor(textColor)
        segment_view.rightTextView.setTextColor(textColor)
        segment_view.setSegmentTextSize(18)
        // Without cached user info the form stays empty and the rest of the setup, including
        // disabling submit, is skipped.
        val info = NetDataManager.userInfoBean ?: return
        // Only an exact "女" selects index 1; any other value, null included, selects 0.
        if ("女" == info.sex) {
            segment_view.setSelect(1)
            segmentSex = 1
        } else {
            segment_view.setSelect(0)
            segmentSex = 0
        }
        et_nick.setText(info.nickName)
        ImgLoader.displayHead(this, info.portrait, iv_head)
        tv_submit.isEnabled = false
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_submit.setOnClickListener(this)
        iv_head.setOnClickListener(this)
        tv_head.setOnClickListener(this)
        et_nick.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Any text change counts as an edit, even one that restores the original nickname.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                isChange = true
                tv_submit.isEnabled = true
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        segment_view.setOnSegmentViewClickListener { _, position ->
            isChange = true
            // The segment index is stored as is, so 0 and 1 match the "男生"/"女生" labels set in
            // initData.
            segmentSex = position
            tv_submit.isEnabled = true
        }
        // A save error only closes the dialog, so the activity stays open for another try.
        userViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
        }
        userViewModel.updateUserLiveData.observe(this) {
            dismissProgressDialog()
            finish()
            ToastUtil.showToastShort("信息保存成功")
        }
        // An emitted credential value resumes the upload that request 6 left waiting.
        publicViewModel.aliOssLiveData.observe(this) {
            uploadPic()
        }
        // Without credentials no upload runs.
        publicViewModel.errorLiveData.observe(this) {
            // Clearing the flag keeps updateUserInfo from refusing submits forever.
            uploading = false
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Permissions are requested on every tap; only Grant opens the picker, while Rationale
            // and Deny show the same toast.
            R.id.iv_head, R.id.tv_head -> {
                val permissions = LivePermissions(this)
                permissions.request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ).observe(this) {
                    when (it) {
                        is PermissionResult.Grant -> {
                            selectPic()
                        }
                        is PermissionResult.Rationale -> {
                            ToastUtil.showToastShort("请打开相机和存储权限")
                        }
                        is PermissionResult.Deny -> {
                            ToastUtil.showToastShort("请打开相机和存储权限")
                        }
                    }
                }
            }
            R.id.tv_submit -> {
                updateUserInfo()
            }
        }
    }

    /**
     * Single image, uncompressed, returned straight after the pick; request code 5 is handled in
     * onActivityResult.
     */
    private fun selectPic() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//显示方向 横向 纵向
            .setLanguage(LanguageConfig.CHINESE)
            .isCompress(false)
            .isAndroidQTransform(true)
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)
            .imageEngine(GlideEngine.createGlideEngine())
            .forResult(5)
    }

    /**
     * The checks run in order: no changes finishes the screen, then network, then empty nickname,
     * then a running upload. Only nickname, sex and an optional portrait go into a fresh
     * UserInfoBean.
     */
    private fun updateUserInfo() {
        if (!isChange) {
            finish()
            return
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        val userInfoBean = UserInfoBean()
        userInfoBean.nickName = et_nick.text.toString().trim()
        // The check runs after trimming, so a nickname of only spaces is rejected.
        if (userInfoBean.nickName.isEmpty()) {
            ToastUtil.showToastShort("昵称不能为空")
            return
        }
        if (segmentSex == 0) {
            userInfoBean.sex = "男"
        } else {
            userInfoBean.sex = "女"
        }
        // A cropped portrait still uploading is waited for; the portrait is only set once an
        // upload has succeeded, otherwise the server keeps the current one.
        if (uploading) {
            ToastUtil.showToastShort("头像上传中，请稍候")
            return
        }
        if (!headUrl.isNullOrEmpty()) {
            userInfoBean.portrait = headUrl
        }
        // The dialog is closed by updateUserLiveData, which also finishes the screen, or by
        // errorLiveData.
        showProgressDialog()
        userViewModel.updateUserInfo(userInfoBean, true)
    }

    /**
     * Uploads cropPath with the cached credentials. On success it shows the crop after 100 ms
     * through the app handler, then parses data as UploadBean to build headUrl. Both outcomes
     * clear uploading; a failure leaves headUrl at any earlier success.
     */
    private fun uploadPic() {
        val aliOss = publicViewModel.aliOssLiveData.value
        FileUploadManager.getInstance()
            .uploadImage(aliOss, cropPath, object : FileUploadListener {
                override fun onSuccess(data: String) {
                    HlsApp.instance.mHandler?.postDelayed({
                        ImgLoader.displayHead(mThis, cropPath, iv_head)
                    }, 100)
                    val uploadBean = RetrofitManager.gson.fromJson(data, UploadBean::class.java)
                    headUrl = "${aliOss?.host}/${uploadBean.filename}"
                    uploading = false
                }

                override fun onFailed(fail: Any?) {
                    uploading = false
                }
            })
    }

    /**
     * A result code of -1 confirms leaving; any other code keeps the screen open.
     */
    override fun onBackPressed() {
        if (isChange) {
            IDialog.getInstance().showChooseDialog(mThis, null,
                "现在退出将不会保存编辑的内容，确认退出?", true
            ) { resultCode ->
                if (-1 == resultCode) {
                    finish()
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled picker or crop changes no state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                5 -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // Single selection mode, so the first entry is the chosen image.
                    val media = selectList[0]
                    // realPath is preferred, then androidQToPath, then path.
                    var mImagePath: String = if (!media.realPath.isNullOrEmpty()) {
                        media.realPath
                    } else if (!media.androidQToPath.isNullOrEmpty()) {
                        media.androidQToPath
                    } else {
                        media.path
                    }
                    // A path not starting with "/" is treated as a URI string and resolved to a
                    // file path.
                    if (!mImagePath.startsWith("/")) {
                        //需要处理
                        mImagePath = FileUriUtils(mThis).getFilePathByUri(Uri.parse(mImagePath))
                    }
                    val intent = Intent(mThis, CropImageActivity::class.java)
                    intent.putExtra(CropImageActivity.EXTRA_INPATH, mImagePath)
                    // A timestamp name gives each crop its own file, e.g. millis 1234 gives
                    // <imageDir>/1234.jpg.
                    cropPath = AppFileUtil.getImageDir().toString() + File.separator +System.currentTimeMillis() + ".jpg"
                    intent.putExtra(CropImageActivity.EXTRA_OUTPATH, cropPath)
                    startActivityForResult(intent, 6)
                }
                6 -> {
                    // Offline, the crop is dropped before isChange is set, so nothing counts as
                    // edited.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        ToastUtil.showNetUnAvailableToast()
                        return
                    }
                    isChange = true
                    tv_submit.isEnabled = true
                    // Set before any credential fetch, so a submit also waits during that step.
                    uploading = true
                    // Credentials are fetched once per ViewModel; later crops reuse the cached
                    // value.
                    if (publicViewModel.aliOssLiveData.value == null) {
                        publicViewModel.getAliossHeadData("public")
                    } else {
                        uploadPic()
                    }
                }
            }
        }
    }
}
