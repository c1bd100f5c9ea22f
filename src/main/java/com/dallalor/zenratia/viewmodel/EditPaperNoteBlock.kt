/*
 * Suspend block that sends a note create or edit. A non-200 code shows the server message and sets
 * errorLiveData to "editPaperNote". Success publishes the response, shows a toast and posts a
 * "paper_note_edit" event carrying params.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.ReqEditNoteBean
import org.greenrobot.eventbus.EventBus

internal class EditPaperNoteBlock(private val viewModel: PaperExViewModel, private val isCreate: Boolean, private val params: ReqEditNoteBean): suspend () -> Unit {
    override suspend fun invoke() {
        val data = viewModel.paperExRepository.editPaperNote(isCreate, params)
        if (data.code != 200) {
            ToastUtil.showToastShort(data.msg)
            viewModel.errorLiveData.value = "editPaperNote"
            return
        }
        viewModel.editNoteLiveData.value = data
        if (isCreate) {
            // On create, the returned note ID, or null if absent, is written into params before
            // the event is posted, so listeners receive it.
            params.noteID = data.data?.noteID
        }
        ToastUtil.showToastShort("编辑成功")
        EventBus.getDefault().post(EventEntity("paper_note_edit", params))
    }
}
