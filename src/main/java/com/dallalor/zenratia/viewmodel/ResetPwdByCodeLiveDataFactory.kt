/*
 * Each call returns a new, empty MutableLiveData typed as Any.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

object ResetPwdByCodeLiveDataFactory : () -> MutableLiveData<Any> {
    override fun invoke(): MutableLiveData<Any> =  MutableLiveData()
}
