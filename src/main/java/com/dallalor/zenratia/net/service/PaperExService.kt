/*
 * Declares the study-record calls for collections, wrong answers, exercise records, statistics,
 * notes and study plans. Paged lists come back as ResponseData of ResponsePageList, plain lists as
 * ResponseArrData, and the rest as ResponseData of a single bean. Methods with a bare @POST and an
 * @Url parameter take their path from the caller on each call, so one method can reach different
 * endpoints.
 */
package com.dallalor.zenratia.net.service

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
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface PaperExService {
    /**
     * 获取收藏
     */
    @POST("api/collect")
    suspend fun getCollectExercises(@Body map: Map<String, String>): ResponseData<ResponsePageList<ExerciseCollectBean>>

    /**
     * 获取错题
     */
    @POST("api/wrong")
    suspend fun getWrongExercises(@Body map: Map<String, String>): ResponseData<ResponsePageList<ExerciseWrongBean>>

    /**
     * 收藏/取消收藏
     */
    @POST
    suspend fun collectExercise(@Url url: String, @Body map: Map<String, String>): ResponseData<Any>

    /**
     * 获取做题记录
     */
    @POST("api/exercise/cardList")
    suspend fun getDoPaperRecord(@Body map: Map<String, String>): ResponseData<ResponsePageList<StudyRecordFlowBean>>

    /**
     *  获取每日统计数据
     */
    @POST("api/statistics/daily")
    suspend fun getStatisticsDaily(@Body map: Map<String, String>): ResponseData<DailyStatisticsBean>

    /**
     * 获取统计首页数据
     */
    @POST("api/statistics/index")
    suspend fun getStatisticsIndex(@Body map: Map<String, String>): ResponseData<StatisticsIndexBean>

    /**
     * 获取所有的笔记
     */
    @POST("api/note")
    suspend fun getPaperNoteList(@Body map: Map<String, String>): ResponseData<ResponsePageList<PaperNoteBean>>

    /**
     * 获取指定日期的学习计划
     */
    @POST("api/study_plan/calendar")
    suspend fun getPlanCalendar(@Body map: Map<String, String>): ResponseArrData<PlanCompleteBean>

    /**
     * 获取学习计划首页
     */
    @POST("api/study_plan/index")
    suspend fun getPlanIndex(@Body map: Map<String, String>): ResponseData<StudyPlanIndexBean>

    /**
     * 编辑笔记
     */
    @POST
    suspend fun editPaperNote(@Url url: String, @Body bean: ReqEditNoteBean): ResponseData<NoteBean>

    /**
     * 获取学习计划
     */
    @POST("api/study_plan/get")
    suspend fun getStudyPlan(@Body map: Map<String, String>): ResponseData<PlanBean>

    /**
     * 编辑学习计划
     */
    @POST
    suspend fun editStudyPlan(@Url url: String, @Body bean: PlanBean): ResponseData<Any>

    /**
     *  获取工位统计
     */
    @POST
    suspend fun getStationStatistics(@Url url: String, @Body map: Map<String, String>): ResponseArrData<StationStatisticsBean>

    /**
     * Posts to a path under api/user although it sits in this interface; its data is typed Any, so
     * no typed result is parsed from the reply.
     */
    @POST("api/user/loadNum")
    suspend fun setLoadExerciseNum(@Body map: Map<String, String>): ResponseData<Any>
}
