/*
 * Factory that returns a new, empty MutableLiveData<Any> each time it is invoked, shared by no
 * caller.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

internal object ErrorLiveDataInit: () -> MutableLiveData<Any> {
    override fun invoke(): MutableLiveData<Any> {
        return MutableLiveData()
    }
}
