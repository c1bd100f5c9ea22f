/*
 * Returns a new empty MutableLiveData for paged wrong-exercise lists; as an object, one factory
 * instance serves every caller.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.ExerciseWrongBean
import com.dallalor.zenratia.bean.ResponsePageList

object WrongListLiveDataFactory : () -> MutableLiveData<ResponsePageList<ExerciseWrongBean>> {
    override fun invoke(): MutableLiveData<ResponsePageList<ExerciseWrongBean>> {
        return MutableLiveData()
    }
}
