/*
 * Creates a separate empty MutableLiveData for paged study record flow results on every invoke, so
 * callers never share an instance.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.bean.StudyRecordFlowBean

object StudyRecordFlowLiveDataFactory :
    () -> MutableLiveData<ResponsePageList<StudyRecordFlowBean>> {
    override fun invoke(): MutableLiveData<ResponsePageList<StudyRecordFlowBean>> {
        return MutableLiveData()
    }
}
