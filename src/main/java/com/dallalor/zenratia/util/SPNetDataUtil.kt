/*
 * Stores network-derived values in a SharedPreferences file of its own, kept apart from the one
 * that holds user info. init must be called with a Context before any other method, because every
 * method reads the lateinit context and would throw otherwise. Each save and get method opens the
 * same private preferences file by name. The save methods use apply, which updates the in-memory
 * values at once and writes to disk in the background, so a read right after a save already
 * returns the new value.
 */
package com.dallalor.zenratia.util

import android.content.Context

/**
 * file: SPNetDataUtil（网络数据保存的 Sp 单独使用，与 SP 缓存的用户信息等区分）
 */
object SPNetDataUtil {

    private const val SHARED_PREFERENCES_NAME = "zenratia_net"

    /**
     * Kept for the life of the process, so whatever Context is passed to init stays referenced.
     */
    lateinit var context: Context

    fun init(c: Context) {
        context = c
    }

    /**
     * 字符串值
     */
    @JvmStatic
    fun saveString(key: String, value: String) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply()
    }

    @JvmStatic
    fun getString(key: String, default: String = ""): String {
        // Returns default when the key is absent, and the elvis operator guarantees the result is
        // a non-null String.
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(key, default) ?: ""
    }

    /**
     * 整数值
     */
    @JvmStatic
    fun saveInteger(key: String, value: Int) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .apply()
    }

    @JvmStatic
    fun getInteger(key: String, defaultValue: Int = 0): Int {
        // As with the other typed getters, a key that holds a value of a different type makes
        // SharedPreferences throw ClassCastException.
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getInt(key, defaultValue)
    }

    /**
     * 长整型
     */
    @JvmStatic
    fun saveLong(key: String, value: Long) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(key, value)
                .apply()
    }

    @JvmStatic
    fun getLong(key: String, defaultValue: Long = 0): Long {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getLong(key, defaultValue)
    }

    /**
     * 浮点型
     */
    @JvmStatic
    fun saveFloat(key: String, value: Float) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putFloat(key, value)
                .apply()
    }

    @JvmStatic
    fun getFloat(key: String, defaultValue: Float = 0f): Float {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getFloat(key, defaultValue)
    }

    /**
     * 布尔型
     */
    @JvmStatic
    fun saveBoolean(key: String, value: Boolean) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply()
    }

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean(key, defaultValue)
    }

    /**
     * Set类型
     */
    @JvmStatic
    fun saveStringSet(key: String, value: Set<String>?) {
        // Passing null has the same effect as removing the key, as putStringSet defines for a null
        // value.
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putStringSet(key, value)
                .apply()
    }

    @JvmStatic
    fun getStringSet(key: String): Set<String>? {
        // Returns null when the key is absent. Under SharedPreferences rules, the returned set
        // must not be modified.
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getStringSet(key, null)
    }

    /**
     * 根据key删除对应数据
     */
    @JvmStatic
    fun removeKey(key: String) {
        // Removes only this key from the network-data file; other keys and the separate user-info
        // preferences are unchanged.
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().remove(key).apply()
    }

}
