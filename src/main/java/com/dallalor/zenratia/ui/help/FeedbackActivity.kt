/*
 * Screen where the user picks one feedback type, writes text, adds up to MAX_NUMBER images and a
 * contact number, then submits them together. Types come from publicViewModel.getFeedbackType and
 * fill the TagFlowLayout. Picked images return through onActivityResult, are mirrored into
 * selectedList, selectMediaList and imageDatas, and a background thread writes one thumbnail per
 * image into compressList. On submit, upload credentials must be in aliOssLiveData first;
 * uploadPic then sends the compressList entries one after another, and the last success posts
 * reqBean, whose observer closes the screen.
 */
package com.dallalor.zenratia.ui.help

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jallenia.livepermissions.LivePermissions
import com.jallenia.livepermissions.PermissionResult
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.ApplicationUtil
import com.dallalor.core.util.BitmapUtils
import com.dallalor.core.util.FileUriUtils
import com.dallalor.core.util.GlideEngine
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import com.dallalor.core.view.flowlayout.FlowLayout
import com.dallalor.core.view.flowlayout.TagAdapter
import com.dallalor.core.view.flowlayout.TagFlowLayout
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.ReqFeedbackBean
import com.dallalor.zenratia.bean.UploadBean
import com.dallalor.zenratia.net.RetrofitManager
import com.dallalor.zenratia.net.upload.FileUploadListener
import com.dallalor.zenratia.net.upload.FileUploadManager
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PublicViewModel
import com.dallalor.zenratia.viewmodel.UserViewModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import java.io.File
import java.util.Collections

class FeedbackActivity : BaseActivity(), View.OnClickListener, TextWatcher {

    private val publicViewModel by lazy {
        ViewModelProvider(this)[PublicViewModel::class.java]
    }
    private val userViewModel by lazy {
        ViewModelProvider(this)[UserViewModel::class.java]
    }
    /**
     * Positions in types of the chosen tag, replaced by the flow layout's select listener;
     * maxSelectCount of 1 keeps it to at most one entry.
     */
    var selectTypeSet: HashSet<Int>? = null
    /**
     * Local file paths of the picked images in picker order, kept index-aligned with
     * selectMediaList and with the leading entries of imageDatas.
     */
    lateinit var selectedList: ArrayList<String>
    // Filled by the compression thread while the screen reads it, so access is synchronized.
    lateinit var compressList: MutableList<String>
    /**
     * Picker entries, handed back as selectionData so the gallery reopens with the current images
     * already checked.
     */
    lateinit var selectMediaList: ArrayList<LocalMedia>
    /**
     * Adapter's backing list: the selected paths plus a trailing EMPTY_ADD cell while there is
     * room, e.g. 2 images give size 3 and 6 images give size 6 with no add cell.
     */
    lateinit var imageDatas: ArrayList<String>
    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var imageAdapter: ImageSelectAdapter
    lateinit var sbCount: StringBuilder
    var types: ArrayList<DataBean>? = null
    lateinit var tv_right: TextView
    /**
     * Index of the next image to upload and also the count already uploaded; reset to 0 before
     * each upload pass.
     */
    var countSuccess: Int = 0
    /**
     * Uploaded image URLs in compressList order, built from the credential host and the returned
     * filename.
     */
    var photos: ArrayList<String>? = arrayListOf()
    /**
     * Created on the first submit tap and reused afterwards; uploadPic's final success reads it.
     */
    var reqBean: ReqFeedbackBean? = null
    /**
     * Caps the picker selection and decides whether the add cell is shown; the "/6" text in
     * changePicCount is written separately.
     */
    val MAX_NUMBER = 6

    override fun getLayoutResId(): Int {
        return R.layout.activity_feedback
    }

    override fun initData() {
        super.initData()
        val etTel: EditText = findViewById(R.id.et_tel)
        // Pre-fills the contact field with the phone number stored in preferences.
        etTel.setText(SharePreferencesUtil.getString("phone"))

        val titleBar: TitleBar = findViewById(R.id.titlebar)
        tv_right = titleBar.tv_right
        tv_right.text = "提交"

        selectedList = arrayListOf()
        compressList = Collections.synchronizedList(arrayListOf())
        imageDatas = arrayListOf()
        selectMediaList = arrayListOf()
        sbCount = java.lang.StringBuilder()

        val fl_container: FrameLayout = findViewById(R.id.fl_container)
        loadPageHolder = LoadPageHolder(fl_container)

        val rv_grid: RecyclerView = findViewById(R.id.rv_grid)
        // Image grid with three columns.
        rv_grid.layoutManager = GridLayoutManager(mThis, 3)
        val flowLayout: TagFlowLayout = findViewById(R.id.tag_flow)
        // Only one type can be chosen, so onClick reads a single index from selectTypeSet.
        flowLayout.maxSelectCount = 1

        val listener: ImageSelectAdapter.ImageClickListener = object : ImageSelectAdapter.ImageClickListener {
            // Positions below selectedList.size are images; the one after them is the add cell,
            // e.g. with 2 images position 2 starts the permission request and then the picker.
            override fun clickPic(postion: Int) {
                if (postion < selectedList.size) {
                    showLargeImage(postion)
                } else {
                    permissionSelectPic()
                }
            }

            override fun delPic(position: Int) {
                // Removes the same position from all three lists. Only absolute paths get a
                // thumbnail entry dropped, using the same getThumbnailPath mapping as
                // compressAllPic.
                val removeAt = selectedList.removeAt(position)
                if (removeAt.startsWith("/")) {
                    val file = File(AppFileUtil.getThumbnailPath(File(removeAt)))
                    compressList.remove(file.absolutePath)
                }
                selectMediaList.removeAt(position)
                imageDatas.removeAt(position)
                // Restores the add cell if it was absent and there is room, e.g. deleting one of 6
                // images leaves 5 entries, so EMPTY_ADD is appended.
                if (imageDatas.indexOf(ImageSelectAdapter.EMPTY_ADD) < 0) {
                    if (imageDatas.size < MAX_NUMBER) {
                        imageDatas.add(ImageSelectAdapter.EMPTY_ADD)
                    }
                }
                imageAdapter.notifyDataSetChanged()
                changePicCount()
            }
        }
        imageAdapter = ImageSelectAdapter(listener)
        // Placeholder item that shows the add button
        imageDatas.add(ImageSelectAdapter.EMPTY_ADD)
        imageAdapter.setNewInstance(imageDatas)
        rv_grid.adapter = imageAdapter

        // Starts the first load of feedback types.
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        val ll_content_root: LinearLayout = findViewById(R.id.ll_content_root)
        ll_content_root.setOnClickListener(this)
        tv_right.setOnClickListener(this)
        val iv_clear_tel: ImageView = findViewById(R.id.iv_clear_tel)
        iv_clear_tel.setOnClickListener(this)

        val et_input: EditText = findViewById(R.id.et_input)
        et_input.addTextChangedListener(this)

        val et_tel: EditText = findViewById(R.id.et_tel)
        // Keeps the clear icon visible only while the phone field has text.
        et_tel.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val iv_clear_tel: ImageView = findViewById(R.id.iv_clear_tel)
                iv_clear_tel.visibility = if (s.toString().length <= 0) View.GONE else View.VISIBLE
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Only the "getFeedbackType" error turns the page to the error state; any error closes the
        // progress dialog.
        publicViewModel.errorLiveData.observe(this) {
            if (it == "getFeedbackType") {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
            }
            dismissProgressDialog()
        }

        // The submit button appears only once a non-empty type list arrives; an empty list shows
        // the empty state.
        publicViewModel.feedbackTypeLiveData.observe(this) {
            this.types = it
            if (!types.isNullOrEmpty()) {
                tv_right.visibility = View.VISIBLE
                updateTypeAdapter()
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            }
        }

        userViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
        }

        // Fires when credentials requested by submit arrive, and starts the upload chain at the
        // first compressed image; onClick has already required compressList to be non-empty.
        publicViewModel.aliOssLiveData.observe(this) {
            countSuccess = 0
            photos?.clear()
            uploadPic(compressList[countSuccess])
        }

        publicViewModel.submitFeedbackLiveData.observe(this) {
            dismissProgressDialog()
            ToastUtil.showToastShort("反馈成功")
            this.finish()
        }

        val flowLayout: TagFlowLayout = findViewById(R.id.tag_flow)
        // Rebuilds the tag adapter on every selection so each tag redraws its selected state.
        flowLayout.setOnSelectListener { items ->
            this.selectTypeSet = items
            updateTypeAdapter()
        }
    }

    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        publicViewModel.getFeedbackType(null)
    }

    /**
     * Builds a fresh adapter from the type names each time, then reapplies selectTypeSet so the
     * chosen tag stays marked.
     */
    private fun updateTypeAdapter() {
        val dataList: ArrayList<String> = ArrayList()
        types?.let {
            for (bean in it) {
                dataList.add(bean.name)
            }
        }

        val typeAdapter = FeedbackTypeAdapter(layoutInflater, dataList)

        val flowLayout: TagFlowLayout = findViewById(R.id.tag_flow)
        flowLayout.adapter = typeAdapter
        typeAdapter.setSelectedList(selectTypeSet)
    }


    /**
     * Marks a tag selected when its position is in selectTypeSet; with a null set no tag is
     * selected.
     */
    inner class FeedbackTypeAdapter(var inflater: LayoutInflater, datas: List<String>) : TagAdapter<String?>(datas) {
        override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
            val view: View = inflater.inflate(R.layout.adapter_common_tag, parent, false)
            val text: TextView = view.findViewById(R.id.tv_tag)
            text.text = t
            text.isSelected = selectTypeSet?.let { items ->
                return@let items.contains(position)
            } ?: false
            return view
        }
    }


    private fun showLargeImage(position: Int) {
        KeyBoardUtil.hideKeyBoard(mThis)
        ImagePagerActivity.showActivity(mThis, selectedList, position, true)
    }

    /**
     * Asks for storage and camera access; only Grant opens the picker, while Rationale and Deny
     * both show the same toast.
     */
    private fun permissionSelectPic() {
        val livePermissions = LivePermissions(this).request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        )
        livePermissions.observe(this) { permissionResult ->
            if (permissionResult is PermissionResult.Grant) {
                selectPic()
            } else if (permissionResult is PermissionResult.Rationale) {
                ToastUtil.showToastShort("权限拒绝")
            } else if (permissionResult is PermissionResult.Deny) {
                ToastUtil.showToastShort("权限拒绝")
            }
        }
    }

    /**
     * Reopens the gallery with the current selection, capped at MAX_NUMBER; the result comes back
     * in onActivityResult under request code 5.
     */
    private fun selectPic() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setLanguage(0)
                .isPreviewImage(false)
                .isCompress(false)
                .isAndroidQTransform(true)
                .selectionData(selectMediaList)
                .selectionMode(2)
                .maxSelectNum(MAX_NUMBER)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(5)

    }

    /**
     * Shows the image count, e.g. 4 images give "4/6 张".
     */
    private fun changePicCount() {
        sbCount.setLength(0)
        sbCount.append(selectedList.size).append("/6 张")
        val tv_pic_count: TextView = findViewById(R.id.tv_pic_count)
        tv_pic_count.text = sbCount
    }

    // selectedList is a copy taken before the thread starts, as the screen may change its own list meanwhile.
    private fun compressAllPic(selectedList: List<String>) {
        // Runs on the background thread. For each path it derives the thumbnail file, compresses
        // only when that file does not exist yet, and reuses it otherwise; an empty list adds
        // nothing.
        if (selectedList.size > 0) {
            val lastIndex = selectedList.size - 1
            for (i in 0..lastIndex) {
                val path = selectedList.get(i)
                val file = File(AppFileUtil.getThumbnailPath(File(path)))

                if (!file.exists()) {
                    LogUtil.writeDebug("需要压缩")
                    // The screen's width and height are passed as the target dimensions for
                    // compression.
                    val displayMetrics = UIUtil.getDisplayMetrics(this)
                    BitmapUtils.compressPicToFile(
                            File(path),
                            file, displayMetrics.widthPixels, displayMetrics.heightPixels,
                            3 * 512 * 1024
                    )
                } else {
                    LogUtil.writeDebug("不需要压缩")
                }
                // Added whether the thumbnail was new or reused, so compressList follows the order
                // of the paths it was given.
                compressList.add(file.absolutePath)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 5 matches forResult(5) in selectPic; an empty result leaves every list
        // untouched.
        if (Activity.RESULT_OK == resultCode && requestCode == 5) {
            val result = PictureSelector.obtainMultipleResult(data)
            if (!result.isNullOrEmpty()) {
                // The picker returns the full selection, previous picks included, so all lists are
                // rebuilt from it instead of appended to.
                selectMediaList.clear()
                selectMediaList.addAll(result)
                selectedList.clear()
                compressList.clear()
                imageDatas.clear()
                for (localMedia: LocalMedia in selectMediaList) {
                    // Prefers realPath, then androidQToPath, then path.
                    var path = if (localMedia.realPath != null && localMedia.realPath.isNotEmpty()) {
                        localMedia.realPath
                    } else {
                        if (localMedia.androidQToPath != null && localMedia.androidQToPath.isNotEmpty()) {
                            localMedia.androidQToPath
                        } else {
                            localMedia.path
                        }
                    }
                    // A path that is not absolute, such as a URI string, is resolved to a file
                    // path through FileUriUtils.
                    if (!path.startsWith("/")) {
                        val fileUriUtils = FileUriUtils(mThis)
                        path = fileUriUtils.getFilePathByUri(Uri.parse(path))
                    }
                    selectedList.add(path)
                    imageDatas.add(path)
                }
                // Picking 6 images leaves no add cell; fewer adds it back at the end.
                if (imageDatas.size < MAX_NUMBER) {
                    imageDatas.add(ImageSelectAdapter.EMPTY_ADD)
                }
                imageAdapter.notifyDataSetChanged()
                changePicCount()
                val paths = ArrayList(selectedList)
                object : Thread() {
                    override fun run() {
                        super.run()
                        compressAllPic(paths)
                    }
                }.start()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_content_root -> {
                KeyBoardUtil.hideKeyBoard(mThis)
            }
            R.id.tv_right -> {
                // Checks the network before building anything, so an offline tap changes nothing.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }

                if (reqBean == null) {
                    reqBean = ReqFeedbackBean()
                }
                reqBean?.let {
                    val et_input: EditText = findViewById(R.id.et_input)
                    it.feedbackContent = et_input.text.toString().trim()
                    // Device model, OS release and brand fill the client fields.
                    it.feedbackClient = android.os.Build.MODEL
                    it.clientVersion = android.os.Build.VERSION.RELEASE
                    it.phoneVersion = android.os.Build.BRAND
                    it.appVersion = ApplicationUtil.getAppVersionName(mThis)
                    // feedbackQuestion becomes the id of the type at the single selected index,
                    // e.g. selectTypeSet {2} gives types[2].id; it stays empty when types are
                    // missing or nothing is selected.
                    val currTypeList = types
                    if (currTypeList.isNullOrEmpty()) {
                        it.feedbackQuestion = ""
                    } else {
                        if (selectTypeSet != null && selectTypeSet!!.isNotEmpty()) {
                            val index = selectTypeSet!!.iterator().next()
                            it.feedbackQuestion = currTypeList[index].id
                        } else {
                            it.feedbackQuestion = ""
                        }
                    }
                    // Submission needs non-empty text, a chosen type and at least one compressed
                    // image; the contact number is read only when these hold.
                    if (it.feedbackContent.isNotEmpty() && it.feedbackQuestion.isNotEmpty() && compressList.isNotEmpty()) {
                        val et_tel: EditText = findViewById(R.id.et_tel)
                        it.feedbackContact = et_tel.text.toString().trim()
                        submit()
                    } else {
                        ToastUtil.showToastShort("请完善您的反馈信息")
                    }

                }
            }
            R.id.iv_clear_tel -> {
                val et_tel: EditText = findViewById(R.id.et_tel)
                et_tel.setText("")
            }
        }
    }


    /**
     * Cached credentials let the upload start at once; otherwise they are requested and the
     * aliOssLiveData observer starts the upload.
     */
    private fun submit() {
        showProgressDialog()
        if (publicViewModel.aliOssLiveData.value != null) {
            countSuccess = 0
            photos?.clear()
            uploadPic(compressList.get(countSuccess))
        } else {
            publicViewModel.getAliossHeadData("feedback")
        }
    }

    /**
     * Uploads one image per call and calls itself from onSuccess for the next index. E.g. with 3
     * images, the third success raises countSuccess to 3, equal to the size, so reqBean is posted
     * with 3 URLs. A failure ends the chain and closes the dialog; photos is cleared on the next
     * submit.
     */
    private fun uploadPic(filePath: String) {
        val aliOssBean = publicViewModel.aliOssLiveData.value
        FileUploadManager.getInstance().uploadImage(aliOssBean, filePath, object : FileUploadListener {
            override fun onSuccess(t: String?) {
                val bean = RetrofitManager.gson.fromJson(t, UploadBean::class.java)
                photos?.add("${aliOssBean?.host}/${bean.filename}")
                countSuccess++
                if (countSuccess < compressList.size) {
                    uploadPic(compressList[countSuccess])
                } else {
                    reqBean!!.feedAttachIDs = photos
                    publicViewModel.submitFeedbackBean(reqBean!!)
                }
            }

            override fun onFailed(t: Any?) {
                dismissProgressDialog()
                ToastUtil.showToastShort("提交失败")
            }
        })
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Shows the character count of the content field, e.g. 37 characters give "37/200", and asks
     * for the feedback types again while they are still null.
     */
    override fun afterTextChanged(s: Editable?) {
        val et_input: EditText = findViewById(R.id.et_input)
        val value = et_input.text.toString()
        sbCount.setLength(0)
        sbCount.append(value.length).append("/200")
        val tv_input_count: TextView = findViewById(R.id.tv_input_count)
        tv_input_count.text = sbCount
        if (types == null) {
            // Feedback types not loaded yet, request them again
            publicViewModel.getFeedbackType(null)
        }
    }
}
