/*
 * Factory lambda: each invocation returns a new, empty LiveData for paged paper note results.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.PaperNoteBean
import com.dallalor.zenratia.bean.ResponsePageList

internal val NoteListLiveDataFactory = { MutableLiveData<ResponsePageList<PaperNoteBean>>() }
