/*
 * Returns a new, empty MutableLiveData for user info on each invocation, with no initial value.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.UserInfoBean

internal object UpdateUserLiveDataFactory : () -> MutableLiveData<UserInfoBean?> {
    override fun invoke(): MutableLiveData<UserInfoBean?> = MutableLiveData()
}
