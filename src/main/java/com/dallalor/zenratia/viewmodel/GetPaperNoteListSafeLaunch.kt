/*
 * Wires the note-list request into a CoroutineCallback by registering the block that performs it
 * and the handler for thrown exceptions, both built from the same parameters and view model.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.net.CoroutineCallback

class GetPaperNoteListSafeLaunch(
    private val province: String,
    private val course: String,
    private val station: String?,
    private val page: Int,
    private val model: PaperExViewModel
) : (CoroutineCallback) -> Unit {

    override fun invoke(callback: CoroutineCallback) {
        callback.setBlock(
            GetPaperNoteListBlock(
                province, course, station, page, model
            )
        )
        callback.setOnError(GetPaperNoteListErrorHandler(model))
    }
}
