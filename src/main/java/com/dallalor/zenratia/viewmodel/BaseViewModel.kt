/*
 * Gives subclassed view models one shared way to report a failed call as a short toast.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.ViewModel

import com.dallalor.core.util.ToastUtil

abstract class BaseViewModel : ViewModel() {
    fun showErrorToast(err: Throwable?) {
        // A null error stringifies to "null", so it gets the server-error toast.
        if (err.toString().contains("JsonSyntaxException")) {
            ToastUtil.showToastShort("数据解析异常")
        } else {
            ToastUtil.showServerErrorToast()
        }
    }
}
