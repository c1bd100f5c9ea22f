/*
 * Converts a date given as a string into another pattern. It accepts ISO-style text with a T,
 * plain yyyy-MM-dd HH:mm:ss text, or a numeric timestamp in seconds or milliseconds. formatTime
 * picks the parser from the string's shape and returns the input unchanged when parsing throws.
 */
package com.galvelin.core.utils

import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class DateFormatUtil {

    companion object {

        const val FORMAT_COMMON = "yyyy-MM-dd HH:mm:ss"

        /**
         * 格式化时间
         *
         * @param oldDate 原始时间
         * @param pattern 要转换的格式
         * @return 格式化后的时间
         */
        fun formatTime(oldDate: String?, pattern: String): String? {
            var date: String? = oldDate
            try {
                if (oldDate != null) {
                    // Text with a T is parsed as UTC, but the output formatter uses the default
                    // time zone, so the displayed time shifts to the device's zone.
                    if (oldDate.contains("T")) {
                        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        sdf.timeZone = TimeZone.getTimeZone("UTC")
                        val d = sdf.parse(oldDate)
                        date = SimpleDateFormat(pattern).format(d)
                    } else if (oldDate.contains("-")) {
                        val sdf = SimpleDateFormat(FORMAT_COMMON)
                        val d = sdf.parse(oldDate)
                        date = SimpleDateFormat(pattern).format(d)
                    } else if (oldDate.length < 11) {
                        date = oldDate.seconds2Date(pattern)
                    } else {
                        date = oldDate.millis2Date(pattern)
                    }
                }
            } catch (e: Exception) {
            }

            return date
        }

        /**
         * 10位 时间戳转成 string
         *
         * @param format  格式
         * @return 时间
         */
        private fun String.seconds2Date(format: String?): String {
            if (TextUtils.isEmpty(this)) {
                return ""
            }
            val mFormat = if (format.isNullOrEmpty()) FORMAT_COMMON else format
            val sdf = SimpleDateFormat(mFormat)
            // Appending three zeros turns seconds into milliseconds; for example, 1600000000
            // becomes 1600000000000.
            return sdf.format(Date((this + "000").toLong()))
        }

        /**
         * 13位 时间戳转成 string
         *
         * @param format 格式
         * @return 时间
         */
        private fun String.millis2Date(format: String?): String {
            if (TextUtils.isEmpty(this)) {
                return ""
            }
            val mFormat = if (format.isNullOrEmpty()) FORMAT_COMMON else format
            val sdf = SimpleDateFormat(mFormat)
            return sdf.format(Date(this.toLong()))
        }
    }
}
