/*
 * Handles the outcome of uploading one picture for a PaperFragment. On success it parses the
 * response, builds the URL from the OSS host and the returned filename, records it in
 * PaperFragment.pathUrlMap under the compressed path, and hands control back to the fragment. On
 * failure it only clears the fragment's uploading flag.
 */
package com.dallalor.zenratia.ui.paper

import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.bean.AliOssBean
import com.dallalor.zenratia.bean.UploadBean
import com.dallalor.zenratia.net.RetrofitManager
import com.dallalor.zenratia.net.upload.FileUploadListener

/**
 * 图片上传的监听
 */

class PaperFragmentUploadPicListener(
    private val imgData: ImageBean,
    private val aliOss: AliOssBean?,
    private val fragment: PaperFragment
) : FileUploadListener {

    override fun onSuccess(json: String?) {
        val uploadBean = RetrofitManager.gson.fromJson(json, UploadBean::class.java)
        imgData.imgUrl = "${aliOss?.host}/${uploadBean.filename}"
        LogUtil.writeDebug("上传后的图片地址:" + imgData.imgUrl)
        PaperFragment.pathUrlMap[imgData.compressPath!!] = imgData.imgUrl!!
        // Control returns to the fragment, on the main thread, once the URL is recorded.
        fragment.activity?.runOnUiThread { fragment.uploadPic() }
    }

    override fun onFailed(error: Any?) {
        fragment.uploading = false
        LogUtil.writeDebug("已经上传失败")
    }
}
