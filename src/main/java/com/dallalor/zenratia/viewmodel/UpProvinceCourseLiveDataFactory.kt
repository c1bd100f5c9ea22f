/*
 * Each call returns a new, empty MutableLiveData of Any.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

object UpProvinceCourseLiveDataFactory : () -> MutableLiveData<Any> {
    override fun invoke(): MutableLiveData<Any> = MutableLiveData()
}
