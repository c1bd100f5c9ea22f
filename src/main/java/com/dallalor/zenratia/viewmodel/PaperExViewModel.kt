/*
 * Exposes paper-bank and practice actions to the UI. Each public method starts a coroutine through
 * safeLaunch on viewModelScope, which is cancelled when the ViewModel is cleared, and the result
 * is published on one of the LiveData fields below for screens to observe. Most methods pass the
 * request and its error handling to separate block, handler or launch helpers that receive this
 * ViewModel. Only collectExercise makes its request inline. Calls are independent: repeated calls
 * to one method all run, and a LiveData keeps whichever result is set last, replaying it to
 * observers that subscribe later.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.DailyStatisticsBean
import com.dallalor.zenratia.bean.ExerciseCollectBean
import com.dallalor.zenratia.bean.ExerciseWrongBean
import com.dallalor.zenratia.bean.PaperNoteBean
import com.dallalor.zenratia.bean.PlanBean
import com.dallalor.zenratia.bean.PlanCompleteBean
import com.dallalor.zenratia.bean.ReqEditNoteBean
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.bean.StationStatisticsBean
import com.dallalor.zenratia.bean.StatisticsIndexBean
import com.dallalor.zenratia.bean.StudyPlanIndexBean
import com.dallalor.zenratia.bean.StudyRecordFlowBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.PaperExRepository
import com.dallalor.zenratia.net.safeLaunch
import org.greenrobot.eventbus.EventBus

/**
 * 卷库、练习
 */
class PaperExViewModel : BaseViewModel() {

    /**
     * Shared repository instance, used directly by collectExercise and public so the helpers that
     * receive this ViewModel can reach it.
     */
    val paperExRepository = PaperExRepository.instance

    /**
     * Each LiveData is created on first access; Kotlin's default lazy is synchronized, so
     * concurrent first reads still get one instance.
     */
    val errorLiveData: MutableLiveData<Any> by lazy { MutableLiveData() }
    val editNoteLiveData: MutableLiveData<Any> by lazy { MutableLiveData() }
    val noteListLiveData: MutableLiveData<ResponsePageList<PaperNoteBean>> by lazy { MutableLiveData() }
    /**
     * These two carry the questionID just added to or removed from favourites. Setting the same ID
     * twice still notifies observers again, because setValue does not compare with the previous
     * value.
     */
    val addCollectExLiveData: MutableLiveData<String> by lazy { MutableLiveData() }
    val delCollectExLiveData: MutableLiveData<String> by lazy { MutableLiveData() }
    val studyRecordFlowLiveData: MutableLiveData<ResponsePageList<StudyRecordFlowBean>> by lazy { MutableLiveData() }
    val collectListLiveData: MutableLiveData<ResponsePageList<ExerciseCollectBean>> by lazy { MutableLiveData() }
    val statisticsIndexLiveData: MutableLiveData<StatisticsIndexBean> by lazy { MutableLiveData() }
    val dailyStatisticsLiveData: MutableLiveData<DailyStatisticsBean> by lazy { MutableLiveData() }
    val editPlanLiveData: MutableLiveData<Any> by lazy { MutableLiveData() }
    val getPlanLiveData: MutableLiveData<PlanBean> by lazy { MutableLiveData() }
    val stationStatisticsLiveData: MutableLiveData<ArrayList<StationStatisticsBean>> by lazy { MutableLiveData() }
    val wrongListLiveData: MutableLiveData<ResponsePageList<ExerciseWrongBean>> by lazy { MutableLiveData() }
    val planIndexLiveData: MutableLiveData<StudyPlanIndexBean> by lazy { MutableLiveData() }
    val planCalanderLiveData: MutableLiveData<ArrayList<PlanCompleteBean>> by lazy { MutableLiveData() }

    /**
     * 设置加载试题的数量
     */
    fun setLoadExerciseNum(loadNum: String) {
        // Uses the object form of safeLaunch: the launch object holds the count string and this
        // ViewModel, and the string is not parsed or checked here.
        safeLaunch(viewModelScope, SetLoadExerciseNumLaunch(loadNum, this))
    }

    /**
     * 增加或修改试题笔记
     */
    fun editPaperNote(isCreate: Boolean, params: ReqEditNoteBean) {
        // block and onError belong to the lambda's receiver, so the qualified
        // this@PaperExViewModel is needed to pass the ViewModel instead of that receiver.
        safeLaunch(viewModelScope) {
            block = {
                EditPaperNoteBlock(this@PaperExViewModel, isCreate, params)()
            }
            onError = {
                EditPaperNoteErrorHandler(this@PaperExViewModel)(it)
            }
        }
    }


    /**
     * 获取笔记列表
     */
    fun getPaperNoteList(province: String, course: String, station: String?, page: Int) {
        // station may be null and is forwarded unchanged, and page gets no bounds check here.
        safeLaunch(viewModelScope) {
            block = {
                GetPaperNoteListBlock(province, course, station, page, this@PaperExViewModel)()
            }
            onError = {
                GetPaperNoteListErrorHandler(this@PaperExViewModel)(it)
            }
        }
    }

    /**
     * 增加、取消收藏试题
     */
    fun collectExercise(isAdd: Boolean,cardID: String,questionID: String) {
        // If two toggles for the same question overlap, both requests run and observers see the
        // results in completion order, not call order.
        safeLaunch(viewModelScope){
            block = {
                val data = paperExRepository.collectExercise(isAdd,NetPkgUtil.generateMap().apply {
                    // The IDs are added to the map from NetPkgUtil.generateMap(); put replaces any
                    // entry already under the same key.
                    put("cardID",cardID)
                    put("questionID",questionID)
                })
                if (data.code == 200){
                    // Only code 200 counts as success. Any other code shows the server's msg as a
                    // short toast, and then no LiveData is set and no event is posted.
                    if (isAdd){
                        addCollectExLiveData.value = questionID
                    }else{
                        delCollectExLiveData.value = questionID
                    }
                    // Posted after both add and remove, with no payload, so subscribers elsewhere
                    // can refresh without knowing which way the toggle went.
                    EventBus.getDefault().post(EventEntity("exercise_collect",null))
                }else{
                    ToastUtil.showToastShort(data.msg)
                }
            }
            // Exceptions from the request reach showErrorToast instead of either branch above.
            onError = {
                showErrorToast(it)
            }
        }
    }

    /**
     * 获取练习试卷的记录
     */
    fun getDoPaperRecord(province: String, course: String, date: String?, page: Int, all: Int = 0) {
        // all defaults to 0. The block takes all before page, the reverse of this method's
        // parameters, so keep that order if either changes.
        safeLaunch(viewModelScope) {
            block = {
                GetDoPaperRecordBlock(province, course, date, all, page, this@PaperExViewModel)()
            }
            onError = {
                GetDoPaperRecordErrorHandler(this@PaperExViewModel)(it)
            }
        }
    }

    /**
     * 获取收藏的试题列表
     */
    fun getCollectExercises(province: String, course: String, station: String?, page: Int) {
        safeLaunch(viewModelScope) {
            block = {
                GetCollectExercisesBlock(province, course, station, page, this@PaperExViewModel)()
            }
            onError = {
                GetCollectExercisesErrorHandler(this@PaperExViewModel)(it)
            }
        }
    }

    /**
     * 获取做题统计-总体
     */
    fun getStatisticsIndex(province: String, course: String?) {
        // Unqualified this is the lambda's receiver, not the ViewModel, so the helper gets the
        // launch configuration itself. course is nullable here, unlike in the list methods.
        safeLaunch(viewModelScope) { statisticsIndexSafeLaunch(this, province, course) }
    }

    /**
     * 获取做题统计-每日
     */
    fun getStatisticsDaily(province: String, course: String?, date: String) {
        safeLaunch(viewModelScope) { statisticsDailySafeLaunch(this, province, course, date) }
    }

    /**
     * 新增/编辑学习计划
     */
    fun editStudyPlan(isAdd: Boolean, param: PlanBean) {
        safeLaunch(viewModelScope){
            block = {
                EditStudyPlanBlock(this@PaperExViewModel, isAdd, param)()
            }
            onError = {
                EditStudyPlanErrorHandler(this@PaperExViewModel)(it)
            }
        }
    }

    /**
     * 获取学习计划
     */
    fun getStudyPlan(province_id: String) {
        // Same receiver-passing pattern as the statistics methods, with only the province ID.
        safeLaunch(viewModelScope) { studyPlanSafeLaunch(this, province_id) }
    }

    /**
     * 获取统计数据
     */
    fun getStationStatistics(type: String, province: String, course: String) {
        safeLaunch(viewModelScope) {
            // type is this method's first parameter but goes third to the block, after province
            // and course.
            block = {
                GetStationStatisticsBlock(province, course, type, this@PaperExViewModel)()
            }
            onError = {
                GetStationStatisticsErrorHandler(this@PaperExViewModel)(it)
            }
        }
    }

    /**
     * 获取错题列表
     */
    fun getWrongExercises(province: String, course: String, station: String?, page: Int) {
        // Again passes the receiver rather than the ViewModel; station may be null.
        safeLaunch(viewModelScope) { wrongExercisesSafeLaunch(this, province, course, station, page) }
    }

    /**
     * 获取每日学习计划
     */
    fun getPlanIndex(province_id: String) {
        safeLaunch(viewModelScope) {
            block = {
                GetPlanIndexBlock(province_id, this@PaperExViewModel)()
            }
            onError = {
                GetPlanIndexErrorHandler(this@PaperExViewModel)(it)
            }
        }
    }

    /**
     * 获取计划日历
     */
    fun getPlanCalendar(province_id: String, month: String) {
        // month is forwarded as the caller's string, without any format check here.
        safeLaunch(viewModelScope) {
            block = {
                GetPlanCalendarBlock(province_id, month, this@PaperExViewModel)()
            }
            onError = {
                GetPlanCalendarErrorHandler(this@PaperExViewModel)(it)
            }
        }
    }

}
