/*
 * Each call creates a separate, empty MutableLiveData holding String values.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

object SendVCodeLiveDataFactory : () -> MutableLiveData<String> {
    override fun invoke(): MutableLiveData<String> = MutableLiveData()
}
