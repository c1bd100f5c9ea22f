/*
 * Exposes the server's paper-exercise calls (notes, collected and wrong exercises, practice
 * records, statistics and study plans) as suspend functions for coroutine callers. Every method
 * moves its call onto Dispatchers.IO with withContext and returns the response from
 * RetrofitManager.paperExService as it comes back, with no caching or error handling of its own.
 * Methods that serve two actions take a flag or a type string and choose the endpoint that is
 * passed to the service before the call. The class keeps no state, so its calls need no set order.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.DailyStatisticsBean
import com.dallalor.zenratia.bean.ExerciseCollectBean
import com.dallalor.zenratia.bean.ExerciseWrongBean
import com.dallalor.zenratia.bean.NoteBean
import com.dallalor.zenratia.bean.PaperNoteBean
import com.dallalor.zenratia.bean.PlanBean
import com.dallalor.zenratia.bean.PlanCompleteBean
import com.dallalor.zenratia.bean.ReqEditNoteBean
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.bean.StationStatisticsBean
import com.dallalor.zenratia.bean.StatisticsIndexBean
import com.dallalor.zenratia.bean.StudyPlanIndexBean
import com.dallalor.zenratia.bean.StudyRecordFlowBean
import com.dallalor.zenratia.net.ResponseArrData
import com.dallalor.zenratia.net.ResponseData
import com.dallalor.zenratia.net.RetrofitManager
import com.dallalor.zenratia.ui.FragmentContainerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 试卷相关
 */
class PaperExRepository private constructor() {
    /**
     * The private constructor and this companion value give one shared instance, reached as
     * PaperExRepository.instance.
     */
    companion object {
        val instance = PaperExRepository()
    }

    suspend fun setLoadExerciseNum(params: Map<String, String>): ResponseData<Any> {
        // withContext suspends the caller until the IO-dispatcher call finishes, so a caller on
        // the main thread waits without blocking it.
        return withContext(Dispatchers.IO) { RetrofitManager.paperExService.setLoadExerciseNum(params) }
    }

    /**
     * When isCreate is true, params go to the note create endpoint, and otherwise to the update
     * endpoint; both are typed to return a NoteBean.
     */
    suspend fun editPaperNote(isCreate: Boolean, params: ReqEditNoteBean): ResponseData<NoteBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.paperExService.editPaperNote(
                if (isCreate) {
                    "https://api.example/api/note/create"
                } else {
                    "https://api.example/api/note/update"
                }, params
            )
        }
    }

    /**
     * The data is wrapped in a ResponsePageList, so this returns one page of note entries rather
     * than a whole list.
     */
    suspend fun getPaperNoteList(params: Map<String, String>): ResponseData<ResponsePageList<PaperNoteBean>> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.paperExService.getPaperNoteList(
                params
            )
        }
    }


    /**
     * When isAdd is true, the exercise is added to the collection, and otherwise it is removed;
     * the same params map goes to either the add or the remove endpoint.
     */
    suspend fun collectExercise(isAdd: Boolean, params: Map<String, String>): ResponseData<Any> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.paperExService.collectExercise(
                if (isAdd) {
                    "https://api.example/api/collect/add"
                } else {
                    "https://api.example/api/collect/remove"
                }, params
            )
        }
    }


    suspend fun getDoPaperRecord(params: Map<String, String>): ResponseData<ResponsePageList<StudyRecordFlowBean>> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.paperExService.getDoPaperRecord(
                params
            )
        }
    }

    suspend fun getCollectExercises(params: Map<String, String>): ResponseData<ResponsePageList<ExerciseCollectBean>> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.paperExService.getCollectExercises(
                params
            )
        }
    }

    suspend fun getStatisticsIndex(params: Map<String, String>): ResponseData<StatisticsIndexBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.paperExService.getStatisticsIndex(
                params
            )
        }
    }

    suspend fun getStatisticsDaily(params: Map<String, String>): ResponseData<DailyStatisticsBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.paperExService.getStatisticsDaily(
                params
            )
        }
    }

    /**
     * This follows the same pattern as editPaperNote, but the body is a PlanBean: isAdd picks the
     * plan add endpoint, and otherwise the edit endpoint.
     */
    suspend fun editStudyPlan(isAdd: Boolean, bean: PlanBean): ResponseData<Any> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.paperExService.editStudyPlan(
                (if (isAdd) {
                    "https://api.example/api/study_plan/add"
                } else {
                    "https://api.example/api/study_plan/edit"
                }), bean
            )
        }
    }

    suspend fun getStudyPlan(params: Map<String, String>): ResponseData<PlanBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.paperExService.getStudyPlan(
                params
            )
        }
    }

    /**
     * The type is matched against three FragmentContainerActivity constants for collected, note
     * and wrong-exercise views, each mapped to that section's station endpoint; the result is an
     * array response rather than a single object.
     */
    suspend fun getStationStatistics(
        type: String,
        params: Map<String, String>
    ): ResponseArrData<StationStatisticsBean> {
        return withContext(Dispatchers.IO) {

            RetrofitManager.paperExService.getStationStatistics(
                when (type) {
                    FragmentContainerActivity.TYPE_PAPER_COLLECT -> "https://api.example/api/collect/station"
                    FragmentContainerActivity.TYPE_PAPER_NOTE -> "https://api.example/api/note/station"
                    FragmentContainerActivity.TYPE_PAPER_WRONGEX -> "https://api.example/api/wrong/station"
                    else -> ""
                }
                , params
            )
        }
    }

    /**
     * This is paged like getCollectExercises, with the data coming back as a ResponsePageList of
     * ExerciseWrongBean.
     */
    suspend fun getWrongExercises(params: Map<String, String>): ResponseData<ResponsePageList<ExerciseWrongBean>> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.paperExService.getWrongExercises(
                params
            )
        }
    }

    suspend fun getPlanIndex(params: Map<String, String>): ResponseData<StudyPlanIndexBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.paperExService.getPlanIndex(
                params
            )
        }
    }

    /**
     * Unlike getPlanIndex, this returns ResponseArrData, a list-shaped response of
     * PlanCompleteBean entries for the plan calendar.
     */
    suspend fun getPlanCalendar(params: Map<String, String>): ResponseArrData<PlanCompleteBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.paperExService.getPlanCalendar(
                params
            )
        }
    }
}
