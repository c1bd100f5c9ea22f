/*
 * Exposes exam-paper and exercise data to the UI. Each public method starts a coroutine in
 * viewModelScope through safeLaunch and returns at once, and results come back through the
 * LiveData fields instead of return values. Most methods hand safeLaunch a request object built
 * from their arguments plus this view model. The rest build a block and onError pair inline,
 * naming this@PaperViewModel so that code can reach the fields. Each LiveData is created lazily on
 * first access.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.util.ToastUtil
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
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.PaperRepository
import com.dallalor.zenratia.net.safeLaunch

/**
 * Every request runs in viewModelScope, so any that is still running is cancelled when the view
 * model is cleared.
 */
class PaperViewModel : BaseViewModel() {

    /**
     * Taken from PaperRepository.getInstance when the view model is built; addExerciseTime calls
     * it directly.
     */
    val paperRepository: PaperRepository = PaperRepository.getInstance()

    //发生错误的值
    val errorLiveData: MutableLiveData<Any> by lazy { MutableLiveData() }
    val submitAnswerLiveData: MutableLiveData<HashMap<String, AnswerBean>> by lazy {
        MutableLiveData()
    }

    val knowledgeListLiveData: MutableLiveData<ArrayList<ExerciseKnowledgeBean>> by lazy {
        MutableLiveData()
    }
    val exerciseListLiveData: MutableLiveData<ArrayList<PaperQuestionItemBean>> by lazy {
        MutableLiveData()
    }

    //试卷列表
    val paperListInfoLiveData: MutableLiveData<PaperListInfoBean> by lazy {
        MutableLiveData()
    }

    //试卷练习列表
    val exerciseListInfoLiveData: MutableLiveData<ExerciseListInfo> by lazy {
        MutableLiveData()
    }

    //提交试卷练习成功
    val finishPaperExerciseLiveData: MutableLiveData<Any> by lazy {
        MutableLiveData()
    }

    //获得试卷结构
    val paperStructLiveData: MutableLiveData<PaperStructBean> by lazy {
        MutableLiveData()
    }

    //练习的结构
    val exerciseStructLiveData: MutableLiveData<ExerciseStructBean> by lazy {
        MutableLiveData()
    }

    //获取试卷答题卡
    val answerCardLiveData: MutableLiveData<HashMap<String, AnswerBean>> by lazy {
        MutableLiveData()
    }

    //获取试卷答题卡结果
    val answerCardResultLiveData: MutableLiveData<AnswerCardResultBean> by lazy {
        MutableLiveData()
    }

    //获取草稿并且显示
    val exerciseLiveData: MutableLiveData<PaperQuestionItemBean> by lazy {
        MutableLiveData()
    }

    //获取知识点
    fun getExerciseKnowledge(province: String, course: String) {
        // The request object gets province, course and this view model; the caller gets nothing
        // back and must observe a field.
        viewModelScope.safeLaunch(ExerciseKnowledgeLaunch(province, course, this))
    }

    //获取随机试题
    fun getRandomExercise(province: String, course: String, cardID: String?) {
        // cardID may be null and is passed through unchanged, as in getTypeExercise and
        // getKnowledgeExercise.
        viewModelScope.safeLaunch(RandomExerciseRequest(province, course, cardID, this))
    }

    //获取其他的试题
    fun getTypeExercise(province: String, course: String, type: String, cardID: String?) {
        viewModelScope.safeLaunch(GetTypeExerciseCallback(province, course, type, cardID, this))
    }

    //获取知识点练习
    fun getKnowledgeExercise(province: String, course: String, knowledge: String, cardID: String?) {
        viewModelScope.safeLaunch(KnowledgeExerciseRequest(province, course, knowledge, cardID, this))
    }

    //提交练习
    fun submitExercise(params: ReqSubmitAnswerBean) {
        viewModelScope.safeLaunch {
            // Inside this lambda, this refers to the safeLaunch receiver, so the view model is
            // named explicitly. Errors from this call go to SubmitExerciseErrorHandler rather than
            // through the single-lambda form.
            block = { submitExerciseBlock(this@PaperViewModel,params) }
            onError= { SubmitExerciseErrorHandler(this@PaperViewModel)(it) }
        }
    }

    fun getPaperTestList(type: String, province: String, course: String) {
        // The map gets province and course added, while type travels as a separate argument to
        // PaperTestListBlock.
        val params = NetPkgUtil.generateMap()
        params["province"] = province
        params["course"] = course
        viewModelScope.safeLaunch {
            // PaperTestListBlock is constructed and then invoked at once with (), so its work runs
            // inside the launched block.
            block= {PaperTestListBlock(this@PaperViewModel,type,params)() }
            onError = {PaperTestListErrorHandler(this@PaperViewModel)(it) }
        }
    }

    fun finishPaperExercise(cardID: String, useTime: Int) {
        val params = NetPkgUtil.generateMap()
        params["cardID"] = cardID
        // useTime is sent only when positive: 0 leaves the key out, while 95 sends "95".
        if (useTime > 0) {
            params["useTime"] = useTime.toString()
        }

        viewModelScope.safeLaunch {
            // Failures reach FinishPaperExerciseErrorHandler, built with this view model and then
            // invoked with the error.
            block = { requestFinishPaperExercise(this@PaperViewModel, params) }
            onError = { FinishPaperExerciseErrorHandler(this@PaperViewModel)(it) }
        }
    }

    fun getPaperExerciseList(params: ReqPaperExerciseBean) {
        viewModelScope.safeLaunch(PaperExerciseListRequest(params, this))
    }

    //获取试卷章节练习
    fun getStructPaperExercise(
        paperStoreID: String,
        genre: String,
        province: String,
        course: String,
        cardID: String?
    ) {
        viewModelScope.safeLaunch(GetStructPaperExerciseCallback(paperStoreID, genre, course, province, cardID, this))
    }

    //获取试卷的真题模考
    fun getStructPaperExam(
        paperStoreID: String,
        genre: String,
        province: String,
        course: String,
        cardID: String?
    ) {
        viewModelScope.safeLaunch(GetStructPaperExamCallback(paperStoreID, genre, course, province, cardID, this))
    }

    /**
     * Still launches PaperAnswerCardRequest if called, despite the deprecation.
     */
    @Deprecated("暂时不用这个了")
    fun getPaperAnswerCard(cardID: String) {
        viewModelScope.safeLaunch(PaperAnswerCardRequest(cardID, this))
    }

    //练习卡的API
    fun getAnswerCardResultData(cardID: String) {
        viewModelScope.safeLaunch(AnswerCardResultLaunch(cardID, this))
    }

    //获取练习的草稿
    fun getExerciseByCardID(type: Int, cardID: String, noteID: String?) {
        // type is passed last to ExerciseByCardIdLaunch, after this view model, and noteID may be
        // null.
        viewModelScope.safeLaunch(ExerciseByCardIdLaunch(cardID, noteID, this, type))
    }

    //向服务器发生当前的时间
    fun addExerciseTime(cardID: String, time: Int) {
        viewModelScope.safeLaunch {
            // Builds a fresh map on every call, with time sent as a string, so 30 becomes "30".
            block = {
                val map = NetPkgUtil.generateMap()
                map["cardID"] = cardID
                map["time"] = time.toString()
                val data = paperRepository.addExerciseTime(map)
                if (data.code != 200) {
                    // A reply whose code is not 200 counts as a failure. The server's msg is
                    // toasted, and errorLiveData gets the same "addExerciseTime" tag that onError
                    // posts, so observers handle both paths alike.
                    ToastUtil.showToastShort(data.msg)
                    errorLiveData.value = "addExerciseTime"
                }
            }
            // Handles errors raised while the block runs: showErrorToast reports the error as a
            // toast before the tag is posted.
            onError = {
                showErrorToast(it)
                errorLiveData.value = "addExerciseTime"
            }
        }
    }
}
