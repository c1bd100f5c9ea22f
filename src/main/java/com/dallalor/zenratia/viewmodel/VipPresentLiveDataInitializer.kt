/*
 * Creates a new MutableLiveData<Any> on every invocation, with no value set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

private object VipPresentLiveDataInitializer : () -> MutableLiveData<Any> {
    override fun invoke(): MutableLiveData<Any> {
        return MutableLiveData()
    }

}
