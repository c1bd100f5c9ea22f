/*
 * Declares the exercise and paper calls for fetching papers and their question lists, submitting
 * answers, recording time, completing a mock exam and drawing questions by knowledge point, at
 * random or by type. getPaperTestList and getExerciseByCardID take their path on each call through
 * @Url, while the others post to fixed paths.
 */
package com.dallalor.zenratia.net.service

import com.dallalor.zenratia.bean.AnswerBean
import com.dallalor.zenratia.bean.AnswerCardResultBean
import com.dallalor.zenratia.bean.ExerciseKnowledgeBean
import com.dallalor.zenratia.bean.ExerciseListInfo
import com.dallalor.zenratia.bean.ExerciseStructBean
import com.dallalor.zenratia.bean.PaperListInfoBean
import com.dallalor.zenratia.bean.PaperQuestionItemBean
import com.dallalor.zenratia.bean.PaperStructBean
import com.dallalor.zenratia.bean.ReqPaperExerciseBean
import com.dallalor.zenratia.bean.ReqSubmitAnswerBean
import com.dallalor.zenratia.net.ResponseArrData
import com.dallalor.zenratia.net.ResponseData
import java.util.HashMap
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * submitExercise and getPaperAnswerCard both return a map of String keys to AnswerBean, so their
 * results can be handled the same way. getKnowledgeExercise, getRandomExercise and getTypeExercise
 * share the ExerciseListInfo reply. getExerciseByCardID and getPaperExerciseList both return
 * arrays of PaperQuestionItemBean, the first from a map body and the second from a typed
 * ReqPaperExerciseBean.
 */
interface PaperService {

    /**
     * 获取试卷卷列表
     */
    @POST
    suspend fun getPaperTestList(@Url url: String, @Body map: Map<String, String>): ResponseData<PaperListInfoBean>

    /**
     * 获取分结构的卷题目(旧)
     */
    @POST
    suspend fun getExerciseByCardID(@Url url: String, @Body map: Map<String, String>): ResponseArrData<PaperQuestionItemBean>

    /**
     * 获取分结构的卷题目
     */
    @POST("api/exercise/paper/questions")
    suspend fun getPaperExerciseList(@Body bean: ReqPaperExerciseBean): ResponseArrData<PaperQuestionItemBean>

    /**
     * 提交做题答案
     */
    @POST("api/exercise/submit")
    suspend fun submitExercise(@Body bean: ReqSubmitAnswerBean): ResponseData<HashMap<String, AnswerBean>>

    /**
     * 模考完成
     */
    @POST("api/exercise/complete")
    suspend fun finishPaperExercise(@Body map: Map<String, String>): ResponseData<Any>

    /**
     * 获取答题卡信息
     */
    @POST("api/exercise/cardData")
    suspend fun getAnswerCardData(@Body map: Map<String, String>): ResponseData<AnswerCardResultBean>

    /**
     * 增加做题时间
     */
    @POST("api/exercise/timer")
    suspend fun addExerciseTime(@Body map: Map<String, String>): ResponseData<Any>

    /**
     *  获取试题知识点
     */
    @POST("api/exercise/knowledge")
    suspend fun getExerciseKnowledge(@Body map: Map<String, String>): ResponseArrData<ExerciseKnowledgeBean>

    /**
     * 获取知识点习题
     */
    @POST("api/exercise/knowledge/questions")
    suspend fun getKnowledgeExercise(@Body map: Map<String, String>): ResponseData<ExerciseListInfo>

    /**
     * 随机抽题
     */
    @POST("api/exercise/random")
    suspend fun getRandomExercise(@Body map: Map<String, String>): ResponseData<ExerciseListInfo>

    /**
     * 获取分类习题
     */
    @POST("api/exercise/type")
    suspend fun getTypeExercise(@Body map: Map<String, String>): ResponseData<ExerciseListInfo>

    /**
     * 获取答题卡数据
     */
    @POST("api/exercise/card")
    suspend fun getPaperAnswerCard(@Body map: Map<String, String>): ResponseData<HashMap<String, AnswerBean>>

    /**
     * 获取分结构的试卷
     */
    @POST("api/exercise/paper/exam")
    suspend fun getStructPaperExam(@Body map: Map<String, String>): ResponseData<PaperStructBean>


    /**
     * 获取分结构的试卷
     */
    @POST("api/exercise/paper/work")
    suspend fun getStructPaperExercise(@Body map: Map<String, String>): ResponseData<ExerciseStructBean>

}
