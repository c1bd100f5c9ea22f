/*
 * Stores and reads typed values in one private SharedPreferences file that the whole app shares,
 * with a get and a save helper for each supported type plus removal of a key. init must run before
 * any other call, because every method reads the lateinit context and throws
 * UninitializedPropertyAccessException until it is set. Every write goes through edit().apply(),
 * so the value is visible to later reads at once and is written to disk in the background.
 */
package com.dallalor.zenratia.util

import android.content.Context

object SharePreferencesUtil {

    /**
     * Every helper opens this one file name, so renaming it makes values saved earlier
     * unreachable.
     */
    private const val SHARED_PREFERENCES_NAME = "hlsapp"

    /**
     * Set only by init; the object keeps this reference for as long as the process lives.
     */
    lateinit var context: Context

    fun init(c: Context) {
        context = c
    }


    /*
     * 获取参数
     */
    @JvmStatic
    fun getString(key: String, default: String = ""): String {
        // A missing key returns default; the elvis only covers the nullable platform return type.
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getString(key, default) ?: ""
    }

    /*
     * 保存参数
     */
    @JvmStatic
    fun saveString(key: String, value: String) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit().putString(key, value).apply()
    }

    /**
     * As with the other typed getters, SharedPreferences throws ClassCastException if the key
     * holds a value of a different type.
     */
    @JvmStatic
    fun getInteger(key: String, default: Int = 0): Int {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getInt(key, default)
    }

    @JvmStatic
    fun saveInteger(key: String, value: Int) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit().putInt(key, value).apply()
    }

    @JvmStatic
    fun getLong(key: String, default: Long = 0): Long {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getLong(key, default)
    }

    @JvmStatic
    fun saveLong(key: String, value: Long) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit().putLong(key, value).apply()
    }
    @JvmStatic
    fun getFloat(key: String, default: Float = 0f): Float {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getFloat(key, default)
    }

    @JvmStatic
    fun saveFloat(key: String, value: Float) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit().putFloat(key, value).apply()
    }
    @JvmStatic
    fun getBoolean(key: String, default: Boolean = false): Boolean {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getBoolean(key, default)
    }

    @JvmStatic
    fun saveBoolean(key: String, value: Boolean) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(key, value).apply()
    }

    /**
     * Returns null when the key is absent, since null is the default passed through.
     */
    @JvmStatic
    fun getStringSet(key: String): Set<String>? {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getStringSet(key, null)
    }

    /**
     * Passing null for value removes the key instead of storing an empty set.
     */
    @JvmStatic
    fun saveStringSet(key: String, value: Set<String>?) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit().putStringSet(key, value).apply()
    }

    @JvmStatic
    fun removeKey(key: String) {
        // apply returns before the removal reaches disk.
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit().remove(key).apply()
    }

}
