/*
 * Creates or edits a note made of text and up to four images, and saves it through
 * PaperExViewModel. The arguments arrive as a ReqEditNoteBean stored under "arg" by start and read
 * back in initData; a note with no noteID is treated as new. Picked images are compressed on a
 * background thread and then uploaded one at a time, using credentials fetched through
 * PublicViewModel, and each finished upload fills that image's imgUrl. While compression and
 * upload run, the shared uploading flag blocks the save button; submit then sends the text with
 * every image URL, and a successful save closes the screen.
 */
package com.dallalor.zenratia.ui.note

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallenia.livepermissions.LivePermissions
import com.jallenia.livepermissions.PermissionResult
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.BitmapUtils
import com.dallalor.core.util.FileUriUtils
import com.dallalor.core.util.GlideEngine
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.AliOssBean
import com.dallalor.zenratia.bean.ReqEditNoteBean
import com.dallalor.zenratia.bean.UploadBean
import com.dallalor.zenratia.net.RetrofitManager
import com.dallalor.zenratia.net.upload.FileUploadListener
import com.dallalor.zenratia.net.upload.FileUploadManager
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.ui.paper.image.ImageAdapter
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.viewmodel.PaperExViewModel
import com.dallalor.zenratia.viewmodel.PublicViewModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import java.io.File

class NoteEditActivity : BaseActivity(), View.OnClickListener {
    /**
     * Upload credentials, fetched once on first need and reused by every later upload in this
     * screen.
     */
    var aliOssBean: AliOssBean? = null
    lateinit var reqBean: ReqEditNoteBean
    lateinit var imageAdapter: ImageAdapter
    lateinit var imageDatas: ArrayList<ImageBean>
    /**
     * True when the incoming bean has a null or empty noteID; submit passes it on to editPaperNote
     * to choose between creating and updating.
     */
    var isCreate: Boolean = false
    /**
     * Set while images are being compressed or uploaded; cleared when the upload chain ends, an
     * upload fails or fetching credentials fails.
     */
    var uploading: Boolean = false
    /**
     * Remote image URLs the note already had. onActivityResult rebuilds the image list from these,
     * so delPic must also remove deleted URLs from here.
     */
    var urls: ArrayList<String>? = null
    val sb: StringBuilder = StringBuilder()
    val publicViewModel: PublicViewModel by lazy { ViewModelProvider(this).get(PublicViewModel::class.java) }
    private val paperExViewModel: PaperExViewModel by lazy {
        ViewModelProvider(this).get(PaperExViewModel::class.java)
    }
    /**
     * Maps a compressed file path to its uploaded URL, so an image that is picked again after a
     * rebuild of the list is not uploaded twice.
     */
    val pathUrlMap: HashMap<String, String> = HashMap()
    fun submit() {
        if (NetworkUtil.isNetworkAvailable()) {
            reqBean.content = findViewById<EditText>(R.id.et_input).text.toString().trim()
            // img is sent as null, not as an empty list, when there are no images. Images whose
            // upload failed have no URL and are left out.
            if (!imageDatas.isEmpty()) {
                reqBean.img = ArrayList()
                for (item in imageDatas) {
                    if (!item.imgUrl.isNullOrEmpty()) {
                        reqBean.img!!.add(item.imgUrl)
                    }
                }
            } else {
                reqBean.img = null
            }
            // The image list is written into reqBean before this check, so an empty note still
            // changes reqBean.img but sends no request.
            if (reqBean.content.isNullOrEmpty())  {
                ToastUtil.showToastShort("请输入笔记内容")
                return
            }
            showProgressDialog()
            // The progress dialog is dismissed on error through errorLiveData; on success the
            // editNoteLiveData observer finishes the activity.
            paperExViewModel.editPaperNote(isCreate, reqBean)
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    override fun initData() {
        super.initData()
        reqBean = intent.getSerializableExtra("arg") as ReqEditNoteBean
        isCreate = reqBean.noteID == null || reqBean.noteID!!.isEmpty()
        imageDatas = ArrayList()
        if (isCreate) {
            findViewById<TitleBar>(R.id.titlebar).setTitle("添加笔记")

        } else {
            findViewById<TitleBar>(R.id.titlebar).setTitle("修改笔记")
            findViewById<EditText>(R.id.et_input).setText(reqBean.content)
            if (!reqBean.img.isNullOrEmpty()) {
                urls = ArrayList()
                // Existing images get only imgUrl, with no localMedia, so selectPic counts them as
                // online and uploadPic skips them.
                urls!!.addAll(reqBean.img!!)
                urls?.forEach {
                    imageDatas.add(ImageBean().apply {
                        imgUrl = it
                    })
                }
            }
        }
        // Runs before the adapter exists because it only updates the counter text.
        changePicCount()
        imageAdapter = ImageAdapter(object : ImageAdapter.ImageClickListener {
            override fun clickPic(bean: ImageBean) {
                showLargeImage(bean)
            }

            // Removing the URL from urls as well keeps the deleted image from coming back when the
            // picker result rebuilds the list.
            override fun delPic(bean: ImageBean) {
                imageDatas.remove(bean)
                imageAdapter.notifyDataSetChanged()
                changePicCount()
                bean.imgUrl.let {
                    if (!it.isNullOrEmpty()) {
                        urls?.remove(it)
                    }
                }
            }
        }, true)
        imageAdapter.setNewInstance(imageDatas)
        findViewById<RecyclerView>(R.id.rv_img_input)
            .layoutManager = GridLayoutManager(mThis, 4)
        findViewById<RecyclerView>(R.id.rv_img_input).adapter = imageAdapter
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TitleBar>(R.id.titlebar).tv_right.apply {
            visibility = View.VISIBLE
            text = "保存"
            setOnClickListener(this@NoteEditActivity)
        }
        findViewById<ImageView>(R.id.iv_camera).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_picture).setOnClickListener(this)
        // Without upload credentials nothing uploads, so saving is allowed again.
        publicViewModel.errorLiveData.observe(this) {
            uploading = false
        }
        // Credentials arrive here after tryUploadPic requests them; calling tryUploadPic again now
        // goes straight to uploadPic.
        publicViewModel.aliOssLiveData.observe(this) {
            aliOssBean = it
            //开始上传
            tryUploadPic()
        }

        paperExViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
        }
        // Any emitted value counts as a successful save and closes the screen.
        paperExViewModel.editNoteLiveData.observe(this) {
            finish()
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_note_edit
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_right -> {
                // Saving is refused while uploading, since submit keeps only images that already
                // have a URL.
                if(uploading){
                    ToastUtil.showToastShort("正在上传图片...")
                }else {
                    submit()
                }
            }
            com.zenratia.epaper.R.id.iv_picture -> {
                permissionSelectPic(false)
            }
            com.zenratia.epaper.R.id.iv_camera -> {
                permissionSelectPic(true)
            }
        }
    }
    //压缩所有图片
    private fun compressAllPic() {
        LogUtil.writeDebug("可能要压缩" + imageDatas.size + "张图片")
        var tryCompressCount = 0
        // A copy is walked, since the main thread may change the list meanwhile.
        ArrayList(imageDatas).forEach {
            // Only images without a URL need a compressed file; remote images and ones already
            // uploaded are skipped.
            if (it.imgUrl.isNullOrEmpty()) {
                //压缩该图片
                val thumbnailPath = AppFileUtil.getThumbnailPath(File(it.localPath))
                val thumbFile = File(thumbnailPath)
                // An existing thumbnail from an earlier pass is reused, so picking the same image
                // again does not compress it again.
                if (!thumbFile.exists()) {
                    //新建该文件 生成文件，并开始压缩
                    LogUtil.writeDebug("需要压缩" + tryCompressCount)
                    val displayMetrics =
                        UIUtil.getDisplayMetrics(mThis)
                    BitmapUtils.compressPicToFile(
                        File(it.localPath),
                        thumbFile,
                        displayMetrics.widthPixels,
                        displayMetrics.heightPixels,
                        1572864
                    )
                } else {
                    LogUtil.writeDebug("不需要压缩:" + tryCompressCount)
                    //不需要压缩
                }
                ++tryCompressCount
                // compressPath is set whether or not compression ran, because uploadPic uploads
                // this path and uses it as the key into pathUrlMap.
                it.compressPath = thumbFile.absolutePath
            }
        }
        // Uploading is started on the main thread because it reads imageDatas and updates
        // LiveData-driven state.
        runOnUiThread { tryUploadPic() }
    }

    /**
     * 尝试上传图片
     */
    private fun tryUploadPic() {
        // Set here as well, since this can also run from the credentials observer.
        uploading = true
        if (aliOssBean == null) {
            //先获取上传数据
            publicViewModel.getAliossHeadData("note")
        } else {
            uploadPic()
        }
    }

    /**
     * 上传图片
     */
    fun uploadPic() {
        // The list is filtered again on every call, so each round handles the first image that is
        // still missing a URL until none are left.
        val needuploads =
            imageDatas.filter { it.imgUrl.isNullOrEmpty() }//未上传的图片
        if (needuploads.isNotEmpty()) {

            val needUpload = needuploads[0]
            val markUrl =
                pathUrlMap[needUpload.compressPath]
            // A cache hit sets the URL directly and moves on without a network call, for example
            // when an image already uploaded was rebuilt by onActivityResult without its imgUrl.
            if (markUrl.isNullOrEmpty()) {
                FileUploadManager.getInstance()
                    .uploadImage(
                        aliOssBean,
                        needUpload.compressPath,
                        object :
                            FileUploadListener {
                            override fun onSuccess(json: String?) {
                                val bean: UploadBean =
                                    RetrofitManager.gson.fromJson(
                                        json,
                                        UploadBean::class.java
                                    )
                                // The stored URL joins the credential host and the returned file
                                // name with a slash: host H and filename F give "H/F".
                                needUpload.imgUrl =
                                    aliOssBean?.host + "/" + bean.filename
                                LogUtil.writeDebug("上传后的图片地址:" + needUpload.imgUrl)
                                //保存快照和url地址
                                pathUrlMap[needUpload.compressPath!!] =
                                    needUpload.imgUrl!!
                                // The next round runs on the main thread, so uploads go strictly
                                // one after another.
                                runOnUiThread { uploadPic() }
                            }

                            // The chain stops here; the remaining images keep an empty imgUrl and
                            // are left out when the note is saved.
                            override fun onFailed(obj: Any?) {
                                uploading = false
                                LogUtil.writeDebug("已经上传失败")
                            }
                        })
            } else {
                LogUtil.writeDebug("不用上传了")
                needUpload.imgUrl = markUrl
                uploadPic()
            }
        } else {
            LogUtil.writeDebug("已经上传成功")
            // Reached when every image has a URL, which is the only successful way the chain ends.
            uploading = false
        }
    }

    private fun showLargeImage(clickImageBean: ImageBean) {
        KeyBoardUtil.hideKeyBoard(mThis)
        val dataList: ArrayList<String> = ArrayList()
        // An image not yet uploaded is shown from its local file, an uploaded or existing one from
        // its URL; the pager opens at index 0 with this one image.
        if (clickImageBean.imgUrl.isNullOrEmpty()) {
            dataList.add(clickImageBean.localPath!!)
        } else {
            dataList.add(clickImageBean.imgUrl!!)
        }

        ImagePagerActivity.showActivity(mThis, dataList, 0, true)
    }
    private fun permissionSelectPic(isCamera: Boolean) {
        //先判断数量，已经选取的和最大数量的对比
        if (imageDatas.size > 3) {
            ToastUtil.showToastShort("图片已达到最大限制")
            return
        }
        //判断权限
        LivePermissions(this)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .observe(this) { permissionResult ->
                if (permissionResult is PermissionResult.Grant) {
                    selectPic(isCamera)
                } else if (permissionResult is PermissionResult.Rationale) {
                    ToastUtil.showToastShort("请打开相机和存储权限")
                } else if (permissionResult is PermissionResult.Deny) {
                    ToastUtil.showToastShort("请打开相机和存储权限")
                }
            }
    }

    private fun selectPic(isCamera: Boolean) {
        val selectList =
            ArrayList<LocalMedia>()
        // Counts only images that have a URL and no localMedia, meaning ones that came with the
        // note. Local picks are passed in as preselected instead, because the picker returns the
        // whole selection.
        var onlineCount = 0
        for (imgBean in imageDatas) {
            if (imgBean.localMedia != null) {
                selectList.add(imgBean.localMedia!!)
            } else if (!imgBean.imgUrl.isNullOrEmpty()) {
                //线上数据
                onlineCount++
            }
        }
        //配置参数
        val model = if (isCamera) {
            PictureSelector.create(this).openCamera(PictureMimeType.ofImage())
        } else {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage()).isCamera(false)
        }
        // Example: one existing image and two local picks give maxCount 3, with the two picks
        // preselected, so the total stays at four or fewer.
        val maxCount = 4 - onlineCount//根据在线图片和本地图片进行比较
        model
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .setLanguage(0)
            .isCompress(false)
            .isAndroidQTransform(true)
            .selectionData(selectList)
            .selectionMode(2)
            .maxSelectNum(maxCount)
            .isSingleDirectReturn(true)
            .imageEngine(GlideEngine.createGlideEngine())
            .forResult(5)
    }

    /**
     * Reuses the same builder on each call; with 2 images the text is "图片(2/4)", and the span from
     * index 3 to 4 colours the character right after the three-character prefix, the "2".
     */
    private fun changePicCount() {
        sb.setLength(0)
        sb.append("图片(").append(imageDatas.size).append("/4").append(")")
        val styledText = SpannableString(sb.toString())
        styledText.setSpan(
            ForegroundColorSpan(HlsApp.mainColor),
            3, 4, SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_img_count).text = styledText
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                5 -> {
                    // 图片、视频、音频选择结果回调
                    val selectList: List<LocalMedia>? =
                        PictureSelector.obtainMultipleResult(data)
                    if (!selectList.isNullOrEmpty()) {
                        // The picker returns the full local selection, preselected items included,
                        // so the list is rebuilt from the remaining remote URLs plus this result
                        // instead of being appended to.
                        imageDatas.clear()
                        if (!urls.isNullOrEmpty()) {
                            urls?.forEach {
                                imageDatas.add(ImageBean().apply {
                                    imgUrl = it
                                })
                            }
                        }
                        for (item in selectList) {
                            val bean = ImageBean()
                            // The path is taken from realPath first, then androidQToPath, then
                            // path, using the first one that is not empty.
                            val realPath =
                                if (!item.realPath.isNullOrEmpty()) {
                                    item.realPath
                                } else if (!item.androidQToPath.isNullOrEmpty()) {
                                    item.androidQToPath
                                } else {
                                    item.path
                                }
                            // A value that does not start with "/" is treated as a content URI and
                            // resolved to a file path through FileUriUtils.
                            val picPath =
                                if (!realPath.startsWith("/")) {
                                    FileUriUtils(mThis).getFilePathByUri(
                                        Uri.parse(
                                            realPath
                                        )
                                    )
                                } else {
                                    realPath
                                }
                            bean.localPath = picPath
                            bean.localMedia = item
                            imageDatas.add(bean)
                        }
                        imageAdapter.notifyDataSetChanged()

                        changePicCount()
                        // Compression runs off the main thread. compressAllPic then starts the
                        // upload on the main thread; saving waits from now on.
                        uploading = true
                        object : Thread() {
                            override fun run() {
                                super.run()
                                compressAllPic()
                            }
                        }.start()
                    }
                }
                else -> {
                }
            }
        }
    }

    companion object {
        fun start(
            context: Context,
            cardID: String,
            questionID: String,
            content: String?,
            img: ArrayList<String>?,
            noteID: String?
        ) {
            // The fields are packed into a ReqEditNoteBean and sent under "arg", the key initData
            // reads; passing a null or empty noteID opens the screen in create mode.
            val intent = Intent(context, NoteEditActivity::class.java)
            val bean = ReqEditNoteBean()
            bean.cardID = cardID
            bean.questionID = questionID
            bean.img = img
            bean.content = content
            bean.noteID = noteID
            intent.putExtra("arg", bean)
            context.startActivity(intent)
        }
    }
}
