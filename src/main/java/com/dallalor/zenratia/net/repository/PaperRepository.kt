/*
 * Wraps each paper and exercise endpoint of RetrofitManager.paperService in a suspend function
 * that moves the call onto Dispatchers.IO, so callers on the main thread can await network results
 * without blocking it. Each method forwards its arguments to the matching service method and
 * returns the service's response object as is. No method adds caching, retries or error handling,
 * so an exception thrown by the call propagates out of withContext to the caller's coroutine. Two
 * methods pick an absolute endpoint URL from a type value before calling the service. One shared
 * instance is exposed through the companion object.
 */
package com.dallalor.zenratia.net.repository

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
import com.dallalor.zenratia.net.RetrofitManager
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PaperRepository {

    /**
     * Uses the ResponseArrData wrapper, as do getPaperExerciseList and getExerciseByCardID; every
     * other method here returns ResponseData.
     */
    suspend fun getExerciseKnowledgeList(params: Map<String, String>): ResponseArrData<ExerciseKnowledgeBean>
            = withContext(Dispatchers.IO) {
                RetrofitManager.paperService.getExerciseKnowledge(params)
    }

    suspend fun getRandomExercise(params: Map<String, String>): ResponseData<ExerciseListInfo>
            = withContext(Dispatchers.IO) {
                RetrofitManager.paperService.getRandomExercise(params)
    }

    suspend fun getTypeExercise(params: Map<String, String>): ResponseData<ExerciseListInfo>
            = withContext(Dispatchers.IO) {
                RetrofitManager.paperService.getTypeExercise(params)
    }


    suspend fun getKnowledgeExercise(params: Map<String, String>): ResponseData<ExerciseListInfo>
            = withContext(Dispatchers.IO) {
                RetrofitManager.paperService.getKnowledgeExercise(params)
    }

    /**
     * Sends a whole request bean rather than a string map, and gets back a map from string keys to
     * AnswerBean, the same shape that getPaperAnswerCard returns.
     */
    suspend fun submitExercise(params: ReqSubmitAnswerBean): ResponseData<HashMap<String,AnswerBean>>
            = withContext(Dispatchers.IO) {
                RetrofitManager.paperService.submitExercise(params)
    }

    suspend fun getPaperTestList(type: String, params: Map<String, String>): ResponseData<PaperListInfoBean>
            = withContext(Dispatchers.IO){
                // The type string selects the endpoint, so "test" and "past" each resolve to their
                // own exercise URL, which is then passed to the service together with params.
                val url: String = when(type){
                    "test" -> "http://quizbank.example/api/exercise/test"
                    "past" -> "http://quizbank.example/api/exercise/past"
                    else -> ""
                }
                RetrofitManager.paperService.getPaperTestList(url, params)
    }


    suspend fun finishPaperExercise(params: Map<String, String>): ResponseData<Any>
            = withContext(Dispatchers.IO){
                RetrofitManager.paperService.finishPaperExercise(params)
    }


    suspend fun getPaperExerciseList(params: ReqPaperExerciseBean): ResponseArrData<PaperQuestionItemBean>
            = withContext(Dispatchers.IO){
                RetrofitManager.paperService.getPaperExerciseList(params)
    }


    suspend fun getStructPaperExercise(params: Map<String, String>): ResponseData<ExerciseStructBean>
            = withContext(Dispatchers.IO){
                RetrofitManager.paperService.getStructPaperExercise(params)
    }


    suspend fun getStructPaperExam(params: Map<String, String>): ResponseData<PaperStructBean>
            = withContext(Dispatchers.IO){
                RetrofitManager.paperService.getStructPaperExam(params)
    }

    suspend fun getPaperAnswerCard(params: Map<String, String>): ResponseData<HashMap<String,AnswerBean>>
            = withContext(Dispatchers.IO){
                RetrofitManager.paperService.getPaperAnswerCard(params)
    }

    suspend fun getAnswerCardData(params: Map<String, String>): ResponseData<AnswerCardResultBean>
            = withContext(Dispatchers.IO){
                RetrofitManager.paperService.getAnswerCardData(params)
    }

    suspend fun getExerciseByCardID(type: Int, params: Map<String, String>): ResponseArrData<PaperQuestionItemBean>
        = withContext(Dispatchers.IO){
        // 2: notes, 3: collected, 4: wrong answers
        val url = when(type){
            2 -> "http://quizbank.example/api/note/view"
            3 -> "http://quizbank.example/api/collect/view"
            4 -> "http://quizbank.example/api/wrong/view"
            else -> ""
        }
        RetrofitManager.paperService.getExerciseByCardID(url, params)
    }

    suspend fun addExerciseTime(params: Map<String, String>): ResponseData<Any>
        = withContext(Dispatchers.IO){
        RetrofitManager.paperService.addExerciseTime(params)
    }



    companion object {
        /**
         * Created when the companion object is initialised, and getInstance returns this same
         * object on every call, although the public constructor still allows separate instances.
         */
        private val instance = PaperRepository()
        fun getInstance() = instance
    }
}
