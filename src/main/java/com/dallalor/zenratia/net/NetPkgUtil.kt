/*
 * Builds request parameter maps and checks whether buffered bytes look like text. generateMap
 * fills userID and/or token from SharePreferencesUtil, using "" when they are absent.
 * generatePageParams adds paging keys to an existing map in place.
 */
package com.dallalor.zenratia.net

import com.dallalor.zenratia.util.SharePreferencesUtil

import java.io.EOFException

import okio.Buffer

object NetPkgUtil {

    /**
     * 生成空的RequestMap
     */
    fun generateMap(): HashMap<String, String> {
        val m = HashMap<String, String>()
        return m
    }

    /**
     * 生成RequestMap(userID,token)
     */

    fun generateMap(isUserID: Boolean, isToken: Boolean): HashMap<String, String> {
        val m = HashMap<String, String>()
        if (isUserID) {
            m["userID"] = SharePreferencesUtil.getString("userID", "")
        }
        if (isToken) {
            m["token"] = SharePreferencesUtil.getString("token", "")
        }
        return m
    }

    /**
     * 添加分页参数
     */
    fun generatePageParams(params: HashMap<String, String>, page: Int, pageSize: Int) {
        params["page"] = "$page"
        params["size"] = "$pageSize"
    }


    /**
     * 检验Buffer开头的数据是否可能为UTF-8文本
     */
    fun okio.Buffer.isProbablyUtf8(): Boolean {
        try {
            val prefix = okio.Buffer()
            // Only the first 64 bytes are copied, so the source buffer is neither consumed nor
            // scanned in full.
            val byteCount = size.coerceAtMost(64)
            copyTo(prefix, 0, byteCount)
            var i = 0
            // At most 16 code points are checked, and running out of bytes first, including on an
            // empty buffer, counts as text.
            while (i < 16) {
                if (prefix.exhausted()) {
                    return true
                }
                val codePoint = prefix.readUtf8CodePoint()
                // Newline and tab pass as whitespace, while a control character such as NUL
                // rejects the buffer.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
                i++
            }
            return true
        } catch (e: EOFException) {
            // A multi-byte sequence cut off at the end of the prefix raises EOFException here.
            return false // Truncated UTF-8 sequence.
        }
    }
}
