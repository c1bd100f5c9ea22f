/*
 * Downloads a URL to a local file asynchronously through one shared OkHttpClient and reports
 * progress, success or failure to an OnDownloadListener. Callers get the single instance from
 * get() and call one of the two download overloads. The first writes to an absolute path. The
 * second writes to a file under a subdirectory of the app's external files directory, resolved by
 * isExistDir. Both queue the request, copy the response body to the file in 2048-byte chunks,
 * report a whole-number percentage after each chunk, and delete the file again if anything throws.
 * The listener is called on OkHttp's callback thread, not the caller's thread.
 */
package com.dallalor.zenratia.util

import com.dallalor.zenratia.HlsApp
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * file: 网络文件下载工具
 */
class DownloadUtil private constructor() {
    /**
     * Every download on this instance uses this client, so they share one connection pool and
     * dispatcher.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient()

    /**
     * @param url 下载链接
     * @param absolutePath 下载的文件绝对路径（带后缀）
     * @param listener 下载监听
     */
    fun download(url: String?, absolutePath: String, listener: OnDownloadListener) {
        // The !! throws at once if url is null. The call is only queued, so this method returns
        // before any byte arrives.
        val request = Request.Builder()
                .url(url!!)
                .build()
        // enqueue later runs onFailure or onResponse on an OkHttp worker thread, so the listener's
        // callbacks arrive off the calling thread.
        okHttpClient.newCall(request).enqueue(object : Callback {
            // Covers failures before a response exists, such as connection errors or timeouts; no
            // file has been opened yet, so there is nothing to delete.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                listener.onDownloadFailed()
            }

            override fun onResponse(call: Call, response: Response) {
                val bs = ByteArray(2048)
                val file = File(absolutePath)
                var inputStream: InputStream? = null
                var fileOutputStream: FileOutputStream? = null
                try {
                    // The stream is taken before the status check so that the finally block also
                    // closes it when the HTTP error is thrown.
                    inputStream = response.body!!.byteStream()
                    // An error status (404, 500 ...) carries an error page, not the file.
                    if (!response.isSuccessful) throw IOException("HTTP " + response.code)
                    // Expected byte count from the response; it is used only as the divisor for
                    // the progress percentage.
                    val total = response.body!!.contentLength()
                    // Any file already at this path is removed before the new body is written to
                    // it.
                    if (file.exists()) {
                        file.delete()
                    }
                    fileOutputStream = FileOutputStream(file)
                    var sum: Long = 0
                    var len: Int
                    do {
                        len = inputStream!!.read(bs)
                        if (len == -1) {
                            break
                        }
                        fileOutputStream.write(bs, 0, len)
                        sum += len.toLong()
                        // Example: with total 8192, the first 2048-byte chunk gives 2048 / 8192 *
                        // 100 = 25. The float math keeps the result from truncating to 0 as
                        // integer division would.
                        val progress = (sum * 1.0f / total * 100).toInt()
                        listener.onDownloading(progress)
                    } while (true)
                    // Success is reported only after the whole body has been written and flushed,
                    // and it passes the file's absolute path.
                    fileOutputStream.flush()
                    listener.onDownloadSuccess(file.absolutePath)
                } catch (e: Exception) {
                    // A failed status check, read or write all land here. The partly written file
                    // is deleted, so no truncated download is left at this path.
                    if (file.exists()) {
                        file.delete()
                    }
                    listener.onDownloadFailed()
                    e.printStackTrace()
                } finally {
                    // Each stream is closed in its own try, so an error closing one still lets the
                    // other close.
                    try {
                        inputStream?.close()
                    } catch (ignored: IOException) {
                    }
                    try {
                        fileOutputStream?.close()
                    } catch (ignored: IOException) {
                    }
                }
            }
        })
    }

    /**
     * 下载文件到指定目录
     * @param url 下载链接
     * @param saveDir 下载的文件指定目录
     * @param fileName 下载的文件名称（带后缀）
     * @param listener 下载监听
     */
    fun download(url: String?, saveDir: String, fileName: String, listener: OnDownloadListener) {
        // Same request, copy and cleanup flow as the absolute-path overload; only the way the
        // target file is built differs.
        val request = Request.Builder()
                .url(url!!)
                .build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                listener.onDownloadFailed()
            }

            override fun onResponse(call: Call, response: Response) {
                val bs = ByteArray(2048)
                // The directory is resolved and created inside the callback, so this happens only
                // once a response has arrived.
                val path = isExistDir(saveDir)
                val file = File(path, fileName)
                var inputStream: InputStream? = null
                var fileOutputStream: FileOutputStream? = null
                try {
                    inputStream = response.body!!.byteStream()
                    // An error status (404, 500 ...) carries an error page, not the file.
                    if (!response.isSuccessful) throw IOException("HTTP " + response.code)
                    val total = response.body!!.contentLength()
                    if (file.exists()) {
                        file.delete()
                    }
                    fileOutputStream = FileOutputStream(file)
                    var sum: Long = 0
                    var len: Int
                    do {
                        len = inputStream!!.read(bs)
                        if (len == -1) {
                            break
                        }
                        fileOutputStream.write(bs, 0, len)
                        sum += len.toLong()
                        val progress = (sum * 1.0f / total * 100).toInt()
                        listener.onDownloading(progress)
                    } while (true)
                    fileOutputStream.flush()
                    listener.onDownloadSuccess(file.absolutePath)
                } catch (e: Exception) {
                    if (file.exists()) {
                        file.delete()
                    }
                    listener.onDownloadFailed()
                    e.printStackTrace()
                } finally {
                    try {
                        inputStream?.close()
                    } catch (ignored: IOException) {
                    }
                    try {
                        fileOutputStream?.close()
                    } catch (ignored: IOException) {
                    }
                }
            }
        })
    }

    /**
     * Returns the absolute path of saveDir inside the app's external files directory and creates
     * it with any missing parents. For example, saveDir "video" gives externalFilesDir/video.
     * mkdirs returns false when the directory already exists, and createNewFile then returns false
     * for that existing path and changes nothing. createNewFile is where the declared IOException
     * comes from.
     */
    @Throws(IOException::class)
    internal fun isExistDir(saveDir: String): String {
        // getExternalFilesDir(null) can return null when external storage is unavailable, and the
        // !! turns that into an exception.
        val externalFilesDir = HlsApp.instance.getExternalFilesDir(null)!!
        val downloadDir = File(externalFilesDir.absolutePath, saveDir)
        if (!downloadDir.mkdirs()) {
            downloadDir.createNewFile()
        }
        return downloadDir.absolutePath
    }

    /**
     * 获取指定目录文件
     * @param saveDir 文件指定目录
     * @param fileName 文件名称（带后缀）
     */
    fun getDownLoadFile(saveDir: String,fileName: String): File {
        // The directory is created, but the returned File is only a path; the file itself is
        // neither created nor checked.
        val path = isExistDir(saveDir)
        return File(path,fileName)
    }

    /**
     * Returns the url unchanged.
     */
    fun getNameFromUrl(url: String): String {
        return url
    }

    /**
     * onDownloadFailed covers network failure, an error status and errors while reading or writing the body.
     */
    interface OnDownloadListener {
        /**
         * 下载成功
         */
        fun onDownloadSuccess(path: String)

        /**
         * @param progress 下载进度
         */
        fun onDownloading(progress: Int)

        /**
         * 下载失败
         */
        fun onDownloadFailed()
    }

    companion object {

        /**
         * Created on the first get(). Later calls return this same instance and so share its
         * OkHttpClient.
         */
        private var downloadUtil: DownloadUtil? = null

        /**
         * Typed nullable, but after the null check it returns a non-null instance on every call.
         */
        fun get(): DownloadUtil? {
            if (downloadUtil == null) {
                downloadUtil = DownloadUtil()
            }
            return downloadUtil
        }
    }

}
