/*
 * Shows one exam question in the pager of PaperGroupActivity. With doType 0 the user answers it;
 * with doType above 0 the answer review is shown; a question with openVip set gets only the
 * membership layout and its button. fillData draws the stem, updateOptionAdapter builds the answer
 * controls for the question type, and updateAnswer fills the review area. Clicks change options,
 * judgeOption or the text and set answerChange, which autoNext or tryAutoSubmitAnswer turn into a
 * ReqSubmitAnswerBean sent through PaperViewModel. Picked photos go into imageDatas, are
 * compressed on a worker thread, then uploaded one at a time and sent as urls.
 */
package com.dallalor.zenratia.ui.paper

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.jallenia.livepermissions.LivePermissions
import com.jallenia.livepermissions.PermissionResult
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.base.BaseFragment
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.BitmapUtils
import com.dallalor.core.util.FileUriUtils
import com.dallalor.core.util.GlideEngine
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.AnswerBean
import com.dallalor.zenratia.bean.ExerciseStatisticsBean
import com.dallalor.zenratia.bean.NoteBean
import com.dallalor.zenratia.bean.PaperQuestionItemBean
import com.dallalor.zenratia.bean.ReqEditNoteBean
import com.dallalor.zenratia.bean.ReqSubmitAnswerBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.net.upload.FileUploadListener
import com.dallalor.zenratia.net.upload.FileUploadManager
import com.dallalor.zenratia.ui.FragmentContainerActivity
import com.dallalor.zenratia.ui.feedback.PaperFeedBackActivity
import com.dallalor.zenratia.ui.note.NoteEditActivity
import com.dallalor.zenratia.ui.paper.image.ImageAdapter
import com.dallalor.zenratia.ui.papergroup.OptionAnswerAdapter
import com.dallalor.zenratia.ui.papergroup.PaperGroupActivity
import com.dallalor.zenratia.ui.player.PolyvPlayerActivity
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.PaperViewModel
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import java.io.File
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_paper.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fills and wires the views itself, so curPaperQuestion and doType must be set before the layout
 * is requested; curPaperQuestion is lateinit and reading it earlier throws.
 */
class PaperFragment : BaseFragment(), View.OnClickListener {

    /**
     * The layout depends on the question: with openVip set, none of the answer views exist, so
     * initData and bindEvent check the same flag before touching them.
     */
    override fun getLayoutResId(): Int {
        if (curPaperQuestion.openVip) {
            return R.layout.layout_open_vip
        }
        return R.layout.fragment_paper
    }

    /**
     * Scoped to the host activity, so every question fragment in the pager shares one
     * PaperViewModel; the host must be a BaseActivity or the cast throws.
     */
    private val paperViewModel by lazy { ViewModelProvider(activity as BaseActivity).get(PaperViewModel::class.java) }
    lateinit var curPaperQuestion: PaperQuestionItemBean
    /**
     * Set true when an upload chain starts in tryUploadPic and false in uploadPic once no image is
     * left without a url.
     */
    var uploading: Boolean = false
    //0:作答; 大于0:查看
    var doType: Int = 0

    /**
     * Set by every user change (judge button, option, text, picture) and cleared after
     * submitAnswer sends the request; autoNext and tryAutoSubmitAnswer submit only while it is
     * true.
     */
    var answerChange: Boolean = false
    /**
     * One list shared by imageAdapter and imageAnswerAdapter, so a change here shows in both once
     * each is notified. It holds uploaded images (imgUrl set) and newly picked ones (localPath and
     * localMedia set, imgUrl empty until uploaded).
     */
    lateinit var imageDatas: ArrayList<ImageBean>
    lateinit var imageAdapter: ImageAdapter
    lateinit var imageAnswerAdapter: ImageAdapter
    lateinit var optionAdapter: OptionAnswerAdapter

    /**
     * Scratch builder reused by fillData, updateAnswer and changePicCount; each use clears it
     * first.
     */
    var sb: StringBuilder = StringBuilder()
    /**
     * Option rows for single and multiple choice, rebuilt by updateOptionAdapter. Their index in
     * this list is the answer value sent to the server, so the order must match
     * curPaperQuestion.options.
     */
    val options: ArrayList<AnswerOptionBean> = ArrayList()
    //主观题自评:-1:不掌握
    var judgeOption = -100

    //记录输入框内容-主观题
    var mInputText: String = ""

    /**
     * Images must be set up before fillData, because updateOptionAdapter fills imageDatas and
     * notifies both image adapters for subjective questions.
     */
    override fun initData() {
        super.initData()
        if (!curPaperQuestion.openVip) {
            initImage()
            fillData()
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        // In the membership layout only the open button exists, so no other listener may be bound
        // here.
        if (curPaperQuestion.openVip) {
            view!!.findViewById<View>(R.id.tv_open_vip).setOnClickListener(this)
        } else {
            tv_option_correct.setOnClickListener(this)
            tv_option_error.setOnClickListener(this)
            tv_options_submit.setOnClickListener(this)
            iv_camera.setOnClickListener(this)
            iv_picture.setOnClickListener(this)

            // The understand and not-understand buttons react only in answer mode. In that mode
            // the review container is taken out of the view tree; review mode instead wires
            // feedback, note and video.
            if (doType == 0) {
                tv_option_understand.setOnClickListener(this)
                tv_option_not_understand.setOnClickListener(this)
                //删除答案区域
                ll_answer_container?.parent?.let {
                    if (it is ViewGroup) {
                        it.removeView(ll_answer_container)
                    }
                }
            } else {
                ll_paper_feedback.setOnClickListener(this)
                ll_note.setOnClickListener(this)
                rl_video?.setOnClickListener(this)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The correct and wrong buttons are wired in both modes, but only answer mode changes
            // the choice; in review mode a click does nothing after the network check.
            R.id.tv_option_correct -> {//对
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                if (doType == 0) {//对
                    // Clicking the choice already made neither resubmits nor pages on; a new
                    // choice is marked as a change, redrawn, and autoNext moves on and submits.
                    if (judgeOption != 1) {
                        judgeOption = 1
                        answerChange = true
                        updateJudgeView()
                        autoNext()
                    }
                }
            }
            R.id.tv_option_error -> { //错
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                if (doType == 0) {//错
                    if (judgeOption != 0) {
                        judgeOption = 0
                        answerChange = true
                        updateJudgeView()
                        autoNext()
                    }
                }
            }
            R.id.tv_option_understand -> { //会
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                // judgeOption is 1 for understood and -1 for not understood; the same choice twice
                // is ignored.
                if (judgeOption != 1) {
                    judgeOption = 1
                    answerChange = true
                    updateSubjectiveJudgeView()
                    autoNext()
                }
            }
            R.id.tv_option_not_understand -> {//不会
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                if (judgeOption != -1) {
                    judgeOption = -1
                    answerChange = true
                    updateSubjectiveJudgeView()
                    autoNext()
                }
            }
            R.id.tv_paper_feedback, R.id.ll_paper_feedback -> {//纠错反馈
                PaperFeedBackActivity.start(activity,
                        curPaperQuestion.questionID, (activity as PaperGroupActivity).mParams.paperID)
            }
            // Multiple choice has no auto paging, so this button is the only way forward. Fewer
            // than two checked options shows a toast (please choose at least two) and nothing is
            // sent.
            R.id.tv_options_submit -> {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                //多选提交
                var count = 0
                for (ob in options) {
                    if (ob.check) {
                        count++
                    }
                }
                if (count < 2) {
                    ToastUtil.showToastShort("请至少选择两项")
                } else {
                    // autoNext pages on in any case but submits only if answerChange was set by
                    // clickOption.
                    autoNext()
                }
            }
            R.id.iv_picture -> {
                permissionSelectPic(false)
            }
            R.id.iv_camera -> {
                permissionSelectPic(true)
            }
            R.id.tv_note_edit, R.id.ll_note -> {
                //查看/编辑笔记
                val paperID = curPaperQuestion.note?.noteID

                // cardID is force-unwrapped, so the host must have a card by the time a review
                // page is open.
                NoteEditActivity.start(activity, (activity as PaperGroupActivity).cardID!!,
                        curPaperQuestion.questionID, curPaperQuestion.note?.content, curPaperQuestion.note?.img, paperID)
            }
            R.id.tv_open_vip -> {
                FragmentContainerActivity.start(activity, FragmentContainerActivity.TYPE_MEMBER_INFO)
            }
            R.id.rl_video -> {//查看视频
                // Only members of type super go straight to the player. Everyone else gets a
                // dialog whose positive button opens the member page.
                val video = curPaperQuestion.video[0]
                if (NetDataManager.getMemberType() == "super") {
                    PolyvPlayerActivity.startActivity(activity, video.vid, video.title)
                } else {
                    IDialog.getInstance().showChooseDialog(activity,
                            null, "开通超级会员，看视频解析", true) { pos ->
                        if (pos == DialogInterface.BUTTON_POSITIVE) {
                            FragmentContainerActivity.start(activity, FragmentContainerActivity.TYPE_MEMBER_INFO)
                        }
                    }

                }
            }
        }
    }

    /**
     * Draws the optional shared material (topic) and the stem, then hands over to
     * updateOptionAdapter and updateAnswer.
     */
    fun fillData() {
        // Without a topic the sub-type row is taken out of its parent rather than hidden, so it
        // takes no space.
        if (StringUtil.isEmpty(curPaperQuestion.topic)) {
            web_view_subject.visibility = View.GONE
            ll_que_sub_type.parent?.let {
                if (it is ViewGroup) {
                    it.removeView(ll_que_sub_type)
                }
            }
        } else {
            web_view_subject.visibility = View.VISIBLE
            ll_que_sub_type.visibility = View.VISIBLE
            tv_que_sub_type.text = AppUtil.getQuestionTypeText(curPaperQuestion.type)
            // paperPointMap maps question ids to scores; with an id mapped to 5 the label reads
            // (5分). A missing or empty map hides the label.
            val map: HashMap<String, String>? = (activity as? PaperGroupActivity)?.paperPointMap
            if (map != null && !map.isEmpty()) {
                tv_question_sub_score.visibility = View.VISIBLE
                sb.clear()
                sb.append("(").append(map.get(curPaperQuestion.questionID)).append("分)")
                tv_question_sub_score.text = sb.toString()
            } else {
                tv_question_sub_score.visibility = View.GONE
            }

            AppUtil.setWebView(web_view_subject, 0, -1)
            // Long clicks are consumed and turned off on every question web view, so no text
            // selection or context menu appears.
            web_view_subject.setOnLongClickListener {
                true
            }
            web_view_subject.isLongClickable = false
            web_view_subject.loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(curPaperQuestion.topic), "text/html", "utf-8", null)
        }
        AppUtil.setWebView(web_view_question)
        web_view_question.setOnLongClickListener {
            true
        }
        web_view_question.isLongClickable = false
        web_view_question.visibility = View.VISIBLE
        web_view_question.loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(curPaperQuestion.stem), "text/html", "utf-8", null)

        updateOptionAdapter()
        updateAnswer()
    }

    fun initImage() {
        // 初始化 RecyclerView 图片输入选择器
        imageDatas = ArrayList<ImageBean>()
        changePicCount();
        imageAdapter = ImageAdapter(object : ImageAdapter.ImageClickListener {
            override fun clickPic(bean: ImageBean) {
                AppUtil.showLargeImage(activity, bean)
            }

            override fun delPic(bean: ImageBean) {
                // Taking the url out of cardAnswer.img as well stops onActivityResult from adding
                // a deleted server image back when it rebuilds the list.
                imageDatas.remove(bean)
                if (bean.imgUrl?.isNotEmpty() == true) {
                    curPaperQuestion.cardAnswer?.img?.remove(bean.imgUrl)
                }
                imageAdapter.notifyDataSetChanged()
                changePicCount()
            }
        }, doType == 0)
        imageAdapter.setNewInstance(imageDatas)
        rv_img_input.setLayoutManager(GridLayoutManager(activity, 4))
        rv_img_input.setAdapter(imageAdapter)

        // 初始化 RecyclerView 图片选中结果显示列表
        imageAnswerAdapter = ImageAdapter(object : ImageAdapter.ImageClickListener {
            override fun clickPic(bean: ImageBean) {
                AppUtil.showLargeImage(activity, bean)
            }

            override fun delPic(bean: ImageBean) {
            }
        }, false)
        imageAnswerAdapter.setNewInstance(imageDatas)
        rv_answer_image.setLayoutManager(GridLayoutManager(activity, 4))
        rv_answer_image.setAdapter(imageAnswerAdapter)
    }

    /**
     * Fills the review area; in answer mode it is only hidden.
     */
    private fun updateAnswer() {
        if (doType == 0) {//作答
            ll_answer_container.visibility = View.GONE
        } else {
            //处理笔记部分
            ll_answer_container.visibility = View.VISIBLE
            updateNote()

            // For objective questions the subjective block is taken out of the tree, and the
            // reverse below, so the review keeps only one answer block.
            if (curPaperQuestion.isObjective()) {//客观题
                ll_objective_answer.visibility = View.VISIBLE
                ll_subjective_answer?.parent?.let {
                    if (it is ViewGroup) {
                        it.removeView(ll_subjective_answer)
                    }
                }
                var stand = ""
                try {
                    when (curPaperQuestion.type) {
                        1 -> {//单选
                            // Reference values are option indexes as strings, turned into letters:
                            // ["2"] gives C. A value that is not a number or is out of range
                            // throws; the catch below logs it and the answer stays blank.
                            stand = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"[curPaperQuestion.reference[0].toInt()].toString()
                        }
                        2 -> {//多选
                            sb.clear()
                            for (pos in curPaperQuestion.reference) {
                                // Multiple choice joins letters with commas and drops the last
                                // one: ["0","2"] gives A,C.
                                sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ"[pos.toInt()]).append(",")
                            }
                            sb.deleteCharAt(sb.length - 1)
                            stand = sb.toString()
                        }
                        3 -> {//判断
                            // Judge answers index PAPER_JUDGE_SERIAL, so "0" shows 错误 and "1"
                            // shows 正确.
                            stand = PAPER_JUDGE_SERIAL[curPaperQuestion.reference[0].toInt()]
                        }
                        else -> {//其他
                        }
                    }
                } catch (e: Exception) {
                    LogUtil.writeDebug("异常了:$e")
                }

                sb.clear()
                sb.append("正确答案:").append(stand)
                tv_objective_stand_answer.text = sb.toString()

                sb.clear()
                sb.append("我的答案:")
                // With no card answer the line reads 我的答案:无; otherwise the user's indexes are
                // turned into letters the same way as the reference.
                if (curPaperQuestion.cardAnswer == null) {
                    sb.append("无")
                } else {
                    var mine = ""
                    try {
                        when (curPaperQuestion.type) {
                            1 -> {//单选
                                mine = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"[curPaperQuestion.cardAnswer.answer[0].toInt()].toString()
                            }
                            2 -> {//多选
                                val sbKeyword = StringBuilder()
                                for (pos in curPaperQuestion.cardAnswer.answer) {
                                    sbKeyword.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ"[pos.toInt()])
                                    sbKeyword.append(",")
                                }
                                sbKeyword.deleteCharAt(sbKeyword.length - 1)
                                mine = sbKeyword.toString()
                            }
                            3 -> {//判断
                                mine = PAPER_JUDGE_SERIAL[curPaperQuestion.cardAnswer.answer[0].toInt()]
                            }
                            else -> {//其他
                            }
                        }
                    } catch (e: Exception) {
                        LogUtil.writeDebug("异常了:$e")
                    }
                    sb.append(mine)
                }
                tv_objective_my_answer.text = sb.toString()

                //本轮试卷统计
                if (curPaperQuestion.statistics?.my != null) {
                    val bean: ExerciseStatisticsBean.ExStatisticsBean = curPaperQuestion.statistics?.my!!
                    tv_my_statitics.visibility = View.VISIBLE
                    sb.clear()
                    // For count 5 and rightCount 3 this builds 您已做答本题5次,做错2次 and, because count is
                    // above 0, adds the rate from formatTwoDecimal(60.0) followed by %.
                    sb.append("您已做答本题").append(bean.count).append("次,")
                            .append("做错").append(bean.count - bean.rightCount).append("次")
                    if (bean.count > 0) {
                        //正确率
                        val rCorrect = StringUtil.formatTwoDecimal(bean.rightCount * 100.0 / bean.count)
                        sb.append(", 正确率").append(rCorrect).append("%")
                    }
                    val rString = sb.toString()
                    val statisticString = SpannableString(rString)
                    // The span runs from 做错 through the last 次. The rate part contains no 次, so
                    // the last one is the one after the wrong count, and only that phrase is
                    // coloured.
                    statisticString.setSpan(ForegroundColorSpan(HlsApp.orangeColor),
                            rString.indexOf("做错"), rString.lastIndexOf("次") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // 率 appears only when count was above 0, so the rate colour is applied only
                    // when a rate was appended.
                    if (rString.indexOf("率") > 0) {
                        statisticString.setSpan(ForegroundColorSpan(HlsApp.mainColor),
                                rString.indexOf("率") + 1, rString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    tv_my_statitics.text = statisticString
                } else {
                    tv_my_statitics.visibility = View.GONE
                }

                //网络统计
                if (curPaperQuestion.statistics?.net != null) {
                    fl_card_container.visibility = View.VISIBLE
                    var statitisError = ""
                    try {
                        // Error-prone options are listed only for single and multiple choice.
                        // fallibility holds indexes like reference, and bad values are dropped by
                        // the empty catch, leaving the string empty.
                        if (curPaperQuestion.type < 3) {//非判断题
                            if (!curPaperQuestion.fallibility.isNullOrEmpty()) {
                                sb.clear()
                                for (pos in curPaperQuestion.fallibility) {
                                    sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ"[pos.toInt()]).append(",")
                                }
                                sb.deleteCharAt(sb.length - 1)
                                statitisError = sb.toString()
                            }
                        }
                    } catch (e: Exception) {
                    }
                    // Judge questions, and other questions with no error-prone options, get the
                    // layout without the error field; only a non-empty letter list uses the option
                    // card.
                    if (curPaperQuestion.type == 3) {//判断题
                        layoutInflater.inflate(R.layout.layout_exercise_judge_statistics_card, fl_card_container)
                    } else {
                        if (statitisError.isNotEmpty()) {
                            layoutInflater.inflate(R.layout.layout_exercise_option_statistics_card, fl_card_container)
                        } else {
                            layoutInflater.inflate(R.layout.layout_exercise_judge_statistics_card, fl_card_container)
                        }

                    }
                    val bean: ExerciseStatisticsBean.ExStatisticsBean = curPaperQuestion.statistics?.net!!
                    fl_card_container.findViewById<TextView>(R.id.tv_net_count).text = bean.count.toString()
                    sb.clear()
                    // With no attempts on the server the rate shows --% rather than dividing by
                    // zero.
                    if (bean.count > 0) {
                        //正确率
                        val rCorrect = StringUtil.formatTwoDecimal(bean.rightCount * 100.0 / bean.count)
                        sb.append(rCorrect).append("%")
                    } else {
                        sb.append("--%")
                    }
                    fl_card_container.findViewById<TextView>(R.id.tv_net_correct_rate).text = sb.toString()

                    if (curPaperQuestion.type == 3 || statitisError.isEmpty()) {
                        //容易做错，空着
                    } else {
                        fl_card_container.findViewById<TextView>(R.id.tv_easy_error).text = statitisError
                    }
                } else {
                    fl_card_container.visibility = View.GONE
                }
            } else { //主观题
                ll_objective_answer.visibility = View.GONE
                ll_objective_answer?.parent?.let {
                    if (it is ViewGroup) {
                        it.removeView(ll_objective_answer)
                    }
                }
                ll_subjective_answer.visibility = View.VISIBLE
                // The reference answer of a subjective question is the first entry, rendered as
                // HTML. It is null when reference is null and throws when reference is an empty
                // list.
                val standard: String? = curPaperQuestion.reference?.get(0)
                if (standard.isNullOrEmpty()) {
                    tv_subjective_reference_empty.visibility = View.VISIBLE
                    web_view_subjective_reference.visibility = View.GONE
                } else {
                    tv_subjective_reference_empty.visibility = View.GONE

                    AppUtil.setWebView(web_view_subjective_reference)
                    web_view_subjective_reference.visibility = View.VISIBLE
                    web_view_subjective_reference.setOnLongClickListener {
                        true
                    }
                    web_view_subjective_reference.isLongClickable = false
                    web_view_subjective_reference.loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(standard), "text/html", "utf-8", null)
                }
                val my = curPaperQuestion.cardAnswer?.answer?.getOrNull(0)
                // No text and no images reads 无. Images but no text hide the text line, leaving
                // the read-only image grid as the answer.
                if (my.isNullOrEmpty() && curPaperQuestion.cardAnswer?.img.isNullOrEmpty()) {
                    tv_subjective_my_answer.visibility = View.VISIBLE
                    tv_subjective_my_answer.text = "无"
                } else if (my.isNullOrEmpty()) {
                    tv_subjective_my_answer.visibility = View.GONE
                } else {
                    tv_subjective_my_answer.text = my
                }

                sb.clear()
                // result 1 reads as mastered (已掌握); any other non-null value reads as not
                // mastered.
                if (curPaperQuestion.cardAnswer?.result != null) {
                    if (curPaperQuestion.cardAnswer?.result == 1) {
                        sb.append("自我评价:已掌握")
                    } else {
                        sb.append("自我评价:未掌握")
                    }
                } else {
                    sb.append("自我评价:无")
                }
                var mySelfEval = SpannableString(sb.toString())
                // The span starts at 5 because 自我评价: is five characters, so only the verdict after
                // the colon is coloured.
                mySelfEval.setSpan(ForegroundColorSpan(HlsApp.mainColor),
                        5, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv_subjective_answer_status.text = mySelfEval
            }

            //解析部分
            if (curPaperQuestion.parse.isNullOrEmpty()) {
                web_view_analyze.visibility = View.GONE
                tv_analyze.visibility = View.VISIBLE
                tv_analyze.text = "暂无解析"
            } else {
                AppUtil.setWebView(web_view_analyze)
                web_view_analyze.setOnLongClickListener {
                    true
                }
                web_view_analyze.isLongClickable = false
                tv_analyze.visibility = View.GONE
                web_view_analyze.visibility = View.VISIBLE
                web_view_analyze.loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(curPaperQuestion.parse), "text/html", "utf-8", null)
            }

            curPaperQuestion.video = null
            //视频解析，暂无为了删除
            if (curPaperQuestion.video.isNullOrEmpty()) {
                if (tv_video_parse != null) {
                    tv_video_parse.parent?.let {
                        if (it is ViewGroup) {
                            it.removeView(tv_video_parse)
                        }
                    }
                    rl_video.parent?.let {
                        if (it is ViewGroup) {
                            it.removeView(rl_video)
                        }
                    }
                    line_video.parent?.let {
                        if (it is ViewGroup) {
                            it.removeView(line_video)
                        }
                    }
                }
            } else {
                val bean = curPaperQuestion.video[0]
                tv_video_parse.visibility = View.VISIBLE
                rl_video.visibility = View.VISIBLE
                line_video.visibility=View.VISIBLE
                ImgLoader.display(activity, bean.coverURL, iv_video_cover)
            }

        }
    }

    /**
     * Called from updateAnswer and again from onEvent after a note is edited, so it rebuilds the
     * note image adapter each time instead of reusing one.
     */
    private fun updateNote() {
        // A note with neither text nor images counts as absent: the edit button then reads 添加笔记
        // (add note) instead of 修改笔记 (edit note).
        if (curPaperQuestion.note == null || (curPaperQuestion.note?.content.isNullOrEmpty() && curPaperQuestion.note?.img.isNullOrEmpty())) {
            tv_note.visibility = View.GONE
            rv_note_img.visibility = View.GONE
            tv_note_edit.text = "添加笔记"
        } else {
            tv_note_edit.text = "修改笔记"
            tv_note.text = curPaperQuestion.note?.content
            tv_note.visibility = View.VISIBLE
            if (curPaperQuestion.note?.img.isNullOrEmpty()) {
                rv_note_img.visibility = View.GONE
            } else {
                rv_note_img.visibility = View.VISIBLE
                val images = ArrayList<ImageBean>()
                curPaperQuestion.note?.img?.let {
                    for (url in it) {
                        val bean = ImageBean()
                        bean.imgUrl = url
                        images.add(bean)
                    }
                }
                val adapter = ImageAdapter(object : ImageAdapter.ImageClickListener {
                    override fun clickPic(bean: ImageBean) {
                        AppUtil.showLargeImage(activity, bean)
                    }

                    override fun delPic(bean: ImageBean) {
                    }
                }, false)
                adapter.setNewInstance(images)
                rv_note_img.setLayoutManager(GridLayoutManager(activity, 4))
                rv_note_img.setAdapter(adapter)
            }
        }
    }

    /**
     * Builds the answer controls for the question type and restores the saved answer from
     * cardAnswer.
     */
    private fun updateOptionAdapter() {
        if (curPaperQuestion.isObjective()) {
            //主观题选项容器
            ll_subjective_option.visibility = View.GONE
            //主观题输入容器
            ll_subjective_input.visibility = View.GONE
            //选项列表
            rv_answer_option.visibility = View.GONE

            //客观题容器显示
            ll_answer_option.visibility = View.VISIBLE
            // Judge questions use the two buttons. With doType above 1 they show the reference
            // answer; otherwise they show the user's saved choice through updateJudgeView.
            if (curPaperQuestion.type == 3) {//判断题
                if (doType > 1) {//仅查看，不可交互
                    if (curPaperQuestion.reference.contains("1")) {//正确的
                        tv_option_correct.setBackgroundResource(R.drawable.rrect_answer_correct)
                        tv_option_correct.setTextColor(resources.getColor(R.color.real_white))
                        tv_option_error.setBackgroundResource(R.drawable.rrect_answer_not_done)
                        tv_option_error.setTextColor(HlsApp.mainColor)
                    } else {
                        tv_option_correct.setBackgroundResource(R.drawable.rrect_answer_not_done)
                        tv_option_correct.setTextColor(HlsApp.mainColor)
                        tv_option_error.setBackgroundResource(R.drawable.rrect_answer_correct)
                        tv_option_error.setTextColor(resources.getColor(R.color.real_white))
                    }
                } else {
                    // A saved "1" restores correct and any other saved value wrong. No saved
                    // answer gives -1, which updateJudgeView draws with neither button selected.
                    if (curPaperQuestion.cardAnswer?.answer?.isEmpty() == false) {
                        if (curPaperQuestion.cardAnswer.answer.get(0) == "1") {
                            judgeOption = 1
                        } else {
                            judgeOption = 0
                        }
                    } else {
                        judgeOption = -1
                    }
                    updateJudgeView()
                }
            } else if (curPaperQuestion.type == 1 || curPaperQuestion.type == 2) {//单选多选
                rv_answer_option.visibility = View.VISIBLE
                ll_answer_option.visibility = View.GONE
                // The submit button is shown only for multiple choice in answer mode; single
                // choice pages on by itself in clickOption.
                if (curPaperQuestion.type == 2 && doType == 0) {
                    tv_options_submit.visibility = View.VISIBLE
                }
                val strOptions: MutableList<String>? = curPaperQuestion.options
                options.clear()
                if (!strOptions.isNullOrEmpty()) {
                    var x = 0
                    for (prefix in strOptions) {
                        // Options are lettered by position: the third string becomes C and is
                        // checked if the saved answer holds "2". More than 26 options would run
                        // past the alphabet and throw.
                        val option = AnswerOptionBean("ABCDEFGHIJKLMNOPQRSTUVWXYZ"[x].toString(),
                                prefix, curPaperQuestion.cardAnswer?.answer?.contains(x.toString()) == true)
                        if (option.check) {
                            if (curPaperQuestion.type == 1) {
                                // A checked single-choice option takes the server's result for the
                                // card. A checked multiple-choice option is marked per option: 1
                                // if its index is in the reference, else -1.
                                option.result = curPaperQuestion.cardAnswer?.result
                            } else if (curPaperQuestion.type == 2) {
                                option.result = if (curPaperQuestion.reference.contains(x.toString())) 1 else -1
                            }
                        }
                        option.multiCheck = (curPaperQuestion.type == 2)
                        option.isCorrect = curPaperQuestion.reference.contains(x.toString())
                        x++
                        options.add(option)
                    }
                }
                // The adapter gets a flag that is true in review mode, and item clicks are bound
                // only in answer mode.
                optionAdapter = OptionAnswerAdapter(doType > 0)
                optionAdapter.setNewInstance(options)
                if (doType == 0) {
                    optionAdapter.setOnItemClickListener { adapter, view, position ->
                        clickOption(options[position])
                    }
                }
                rv_answer_option.setAdapter(optionAdapter)
            }
        } else {
            rv_answer_option.visibility = View.GONE
            ll_answer_option.visibility = View.GONE
            // Saved server images go into the shared imageDatas and both image adapters are
            // notified.
            if (curPaperQuestion.cardAnswer?.img?.isEmpty() == false) {
                imageDatas.clear()
                for (path in curPaperQuestion.cardAnswer.img) {
                    val bean = ImageBean()
                    bean.imgUrl = path
                    imageDatas.add(bean)
                }
                imageAdapter.notifyDataSetChanged()
                imageAnswerAdapter.notifyDataSetChanged()
            }
            if (doType == 0) {
                ll_subjective_option.visibility = View.VISIBLE
                ll_subjective_input.visibility = View.VISIBLE
                if (curPaperQuestion.cardAnswer?.answer?.isEmpty() == false) {
                    // The saved text is copied into mInputText before the watcher is attached, so
                    // restoring it is not counted as a change.
                    mInputText = curPaperQuestion.cardAnswer.answer[0]
                    et_input.setText(mInputText)
                }
                if (curPaperQuestion.cardAnswer?.result != null) {
                    // A saved self-evaluation (1 or -1) is restored so the understand buttons show
                    // it.
                    judgeOption = curPaperQuestion.cardAnswer.result
                }
                LogUtil.writeDebug("主观题-judgeOption:$judgeOption")
                updateSubjectiveJudgeView()

                changePicCount();
                et_input.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        LogUtil.writeDebug("输入框文本可能变化了");
                        // The trimmed text is compared with mInputText, so added or removed outer
                        // spaces are not a change. A real change clears the self-evaluation to
                        // -100 and marks the answer changed.
                        val sInput: String = et_input.text.toString()
                        val inputT = sInput.trim()
                        if (mInputText != inputT) {
                            mInputText = inputT
                            judgeOption = -100
                            answerChange = true
                            updateSubjectiveJudgeView()
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }
                })
            } else {
                //我的简答题部分区域隐藏
                ll_subjective_option.visibility = View.GONE
                ll_subjective_input.visibility = View.GONE
                //图片选中显示
                imageAnswerAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Multiple choice toggles the tapped option and waits for the submit button. Single choice
     * checks only the tapped option, unchecks the rest, and moves on at once through autoNext.
     */
    private fun clickOption(item: AnswerOptionBean) {
        answerChange = true
        if (curPaperQuestion.type == 2) {
            item.check = !item.check
        } else {
            for (other in options) {
                other.check = item == other
            }
            autoNext()
        }
        optionAdapter.notifyDataSetChanged()
    }

    /**
     * The page change is posted 100 ms later on the app handler, while the submission below runs
     * right away in the same call. Paging happens even when nothing changed; only the submission
     * is skipped.
     */
    private fun autoNext() {
        HlsApp.instance.mHandler?.postDelayed({
            (activity as? PaperGroupActivity)?.nextPage()
        }, 100)

        if (!answerChange) {
            return
        }
        submitAnswer()
    }

    /**
     * 尝试提交
     * */
    fun tryAutoSubmitAnswer() {
        LogUtil.writeDebug("试着提交 answerChange:$answerChange,type:${curPaperQuestion.type}");
        // Only types above 3 are sent here; choice and judge questions already submit through
        // autoNext when answered.
        if (answerChange && curPaperQuestion.type > 3) {
            submitAnswer()
        }
    }

    /**
     * Builds a one-entry card keyed by questionID and hands it to PaperViewModel. A null host does
     * not stop it, since only an explicit false from canSubmitAnswer returns early.
     */
    private fun submitAnswer() {
        val groupActivity = activity as? PaperGroupActivity
        if (groupActivity?.canSubmitAnswer == false) {
            LogUtil.writeDebug("不能提交试卷...")
            return
        }

        val req = ReqSubmitAnswerBean()
        req.cardID = (activity as? PaperGroupActivity)?.cardID
        req.card = HashMap()
        val reqAnswer = AnswerBean()
        when (curPaperQuestion.type) {
            1 -> {//唯一答案题
                // Single and multiple choice send the indexes of the checked options as strings: A
                // and C checked sends ["0","2"].
                reqAnswer.answer = ArrayList()
                for ((key, value) in options.withIndex()) {
                    if (value.check) {
                        reqAnswer.answer.add(key.toString())
                    }
                }
            }
            2 -> {//不定项选择题
                reqAnswer.answer = ArrayList()
                for ((key, value) in options.withIndex()) {
                    if (value.check) {
                        reqAnswer.answer.add(key.toString())
                    }
                }
            }
            3 -> {// 判断题
                reqAnswer.answer = ArrayList()
                // Judge questions send judgeOption as text, so correct sends ["1"] and wrong sends
                // ["0"].
                reqAnswer.answer.add(judgeOption.toString())
            }
            4, 5 -> {//主观
                val sInput: String = et_input.text.toString()
                val inputT = sInput.trim()
                // Empty trimmed text leaves answer unset rather than sending an empty string, and
                // mInputText is synced so the text watcher does not count the same text again.
                if (inputT.isNotEmpty()) {
                    reqAnswer.answer = ArrayList()
                    reqAnswer.answer.add(inputT)
                }
                mInputText = inputT
                // Only images that already have an upload url are sent; images still compressing
                // or uploading, or whose upload failed, are left out.
                if (imageDatas.isNotEmpty()) {
                    reqAnswer.img = ArrayList()
                    for (bean in imageDatas) {
                        if (!bean.imgUrl.isNullOrEmpty()) {
                            reqAnswer.img.add(bean.imgUrl)
                        }
                    }
                }
                // The unset value -100 is not sent, so a cleared self-evaluation leaves result
                // unset.
                if (judgeOption == -1 || judgeOption == 1) {
                    reqAnswer.result = judgeOption
                }
            }
        }
        req.card.put(curPaperQuestion.questionID, reqAnswer)
        paperViewModel.submitExercise(req)
        // Cleared right after handing the request to the view model, before any result is known.
        answerChange = false
    }

    /**
     * Judge buttons: 1 fills correct, 0 fills wrong, and any other value, such as the -1 set when
     * there is no saved answer, leaves both unfilled.
     */
    private fun updateJudgeView() {
        when (judgeOption) {
            1 -> {
                tv_option_correct.setBackgroundResource(R.drawable.rrect_answer_done)
                tv_option_correct.setTextColor(resources.getColor(R.color.real_white))
                tv_option_error.setBackgroundResource(R.drawable.rrect_answer_not_done)
                tv_option_error.setTextColor(HlsApp.mainColor)
            }
            0 -> {
                tv_option_correct.setBackgroundResource(R.drawable.rrect_answer_not_done)
                tv_option_correct.setTextColor(HlsApp.mainColor)
                tv_option_error.setBackgroundResource(R.drawable.rrect_answer_done)
                tv_option_error.setTextColor(resources.getColor(R.color.real_white))
            }
            else -> {
                tv_option_correct.setBackgroundResource(R.drawable.rrect_answer_not_done)
                tv_option_correct.setTextColor(HlsApp.mainColor)
                tv_option_error.setBackgroundResource(R.drawable.rrect_answer_not_done)
                tv_option_error.setTextColor(HlsApp.mainColor)
            }
        }
    }

    /**
     * Self-evaluation buttons: -1 fills not understood, 1 fills understood, and -100 or any other
     * value leaves both unfilled.
     */
    private fun updateSubjectiveJudgeView() {
        when (judgeOption) {
            -1 -> {
                tv_option_not_understand.setBackgroundResource(R.drawable.rrect_answer_done)
                tv_option_not_understand.setTextColor(resources.getColor(R.color.real_white))
                tv_option_understand.setBackgroundResource(R.drawable.rrect_answer_not_done)
                tv_option_understand.setTextColor(HlsApp.mainColor)
            }
            1 -> {
                tv_option_not_understand.setBackgroundResource(R.drawable.rrect_answer_not_done)
                tv_option_not_understand.setTextColor(HlsApp.mainColor)
                tv_option_understand.setBackgroundResource(R.drawable.rrect_answer_done)
                tv_option_understand.setTextColor(resources.getColor(R.color.real_white))
            }
            else -> {
                tv_option_not_understand.setBackgroundResource(R.drawable.rrect_answer_not_done)
                tv_option_not_understand.setTextColor(HlsApp.mainColor)
                tv_option_understand.setBackgroundResource(R.drawable.rrect_answer_not_done)
                tv_option_understand.setTextColor(HlsApp.mainColor)
            }
        }
    }

    /**
     * Runs on the worker thread started in onActivityResult. Images that already have a url are
     * skipped.
     */
    private fun compressAllPic() {
        // A copy is walked, since the main thread may change the list meanwhile.
        for (bean in ArrayList(imageDatas)) {
            if (!bean.imgUrl.isNullOrEmpty()) {
            } else {//需要压缩
                val localPath: String? = bean.localPath
                // The thumbnail path is derived from the local file, so when that file already
                // exists it is reused rather than compressed again.
                val thumbPath: String = AppFileUtil.getThumbnailPath(File(localPath))
                val targetCompressPicFile = File(thumbPath)
                if (!targetCompressPicFile.exists()) {
                    val displayMetrics: DisplayMetrics = UIUtil.getDisplayMetrics(activity)
                    // The image is compressed to fit within the screen's pixel size; the last
                    // argument is passed as it stands.
                    BitmapUtils.compressPicToFile(File(localPath),
                            targetCompressPicFile, displayMetrics.widthPixels, displayMetrics.heightPixels,
                            1536 * 1024)
                }
                // compressPath is the file uploadPic sends and the key it uses in pathUrlMap.
                bean.compressPath = targetCompressPicFile.absolutePath
            }
        }
        //尝试上传图片
        activity?.runOnUiThread { tryUploadPic() }
    }

    /**
     * With no storage header data yet on the host, it is requested under "card" and no upload
     * starts here; otherwise the upload chain starts at once.
     */
    private fun tryUploadPic() {
        uploading = true;
        if ((activity as PaperGroupActivity).aliOssBean == null) {
            (activity as PaperGroupActivity).publicViewModel.getAliossHeadData("card")
        } else {
            uploadPic()
        }
    }

    /**
     * Uploads one image per round trip. Each call picks the first image without imgUrl and uploads
     * its compressed file; PaperFragmentUploadPicListener stores the url it builds from the OSS host
     * and the returned file name, and calls this again. The chain ends with uploading false when
     * every image has a url or when an upload fails. Images after a failure stay without a url and
     * are left out of the submitted answer.
     */
    fun uploadPic() {
        //上传图片
        var preBean: ImageBean? = null
        // Finds the first image still without a url; each finished upload calls uploadPic again,
        // so the images go up one after another in list order.
        for (bean in imageDatas) {
            if (bean.imgUrl.isNullOrEmpty()) {
                preBean = bean
                break
            }
        }
        if (preBean == null) {
            //已经上传成功
            LogUtil.writeDebug("已经上传成功");
            uploading = false;
            return
        }
        // pathUrlMap lives in the companion object, so an image whose compressed file was uploaded
        // earlier, by this or any other question page, takes its stored url without a new upload
        // and the chain goes on at once.
        val url = pathUrlMap.get(preBean.compressPath)
        if (url.isNullOrEmpty()) {
            val aliOssBean = (activity as PaperGroupActivity).aliOssBean
            FileUploadManager.getInstance().uploadImage(aliOssBean, preBean.compressPath, PaperFragmentUploadPicListener(preBean, aliOssBean, this))
        } else {
            LogUtil.writeDebug("不用上传了")
            preBean.imgUrl = url
            uploadPic()
        }
    }

    /**
     * Four images is the limit, matching the /4 count label and maxSelectNum, so a fifth pick is
     * refused here. Storage and camera permissions are asked for together even for the gallery.
     */
    private fun permissionSelectPic(isCamera: Boolean) {
        if (imageDatas.size > 3) {
            ToastUtil.showToastShort("图片已达到最大限制")
            return
        }
        val livePermissions = LivePermissions(this)
        livePermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA).observe(this, Observer { permissionResult ->
            when (permissionResult) {
                is PermissionResult.Grant -> {
                    //允许权限
                    selectPic(isCamera)
                }
                is PermissionResult.Rationale -> {
                    ToastUtil.showToastShort("请打开相机和存储权限")
                }
                is PermissionResult.Deny -> {
                    ToastUtil.showToastShort("请打开相机和存储权限")
                }
            }
        })
    }

    /**
     * Picked images still in the list are passed back as the preselection; uploaded server images
     * without a picker record count against the limit instead.
     */
    private fun selectPic(isCamera: Boolean) {
        val selectImages = java.util.ArrayList<LocalMedia>()
        var unPic = 0
        for (bean in imageDatas) {
            var localMedia: LocalMedia?
            if (bean.localMedia != null) {
                localMedia = bean.localMedia
                selectImages.add(localMedia!!)
            } else {
                // With 2 server images and 1 picked image, the picker opens with that one image
                // preselected and at most 4 - 2 = 2 selectable.
                if (!bean.imgUrl.isNullOrEmpty()) {//已上传图片
                    unPic++
                }
            }
        }

        val selectModel: PictureSelectionModel
        if (isCamera) {
            selectModel = PictureSelector.create(this).openCamera(PictureMimeType.ofImage())
        } else {
            selectModel = PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).isCamera(false)
        }

        // The result comes back to onActivityResult under request code 5, which it checks for.
        selectModel.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setLanguage(0)
                .isCompress(false)
                .isAndroidQTransform(true)
                .selectionData(selectImages)
                .selectionMode(PictureConfig.MULTIPLE)
                .maxSelectNum(4 - unPic)
                .isSingleDirectReturn(true)
                .imageEngine(GlideEngine.createGlideEngine()).forResult(5)
    }

    /**
     * Builds the label 图片(n/4). The span from 3 to 4 colours exactly the count digit, since 图片( is
     * three characters; with 2 images the 2 in 图片(2/4) is coloured.
     */
    private fun changePicCount() {
        sb.clear()
        sb.append("图片(").append(imageDatas.size).append("/").append(4).append(")")
        val str = sb.toString()
        val tStr = SpannableString(str)
        tStr.setSpan(ForegroundColorSpan(HlsApp.mainColor), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_img_count.text = tStr
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                5 -> {
                    // 图片选择结果回调
                    val selectList: List<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
                    if (selectList.isNullOrEmpty()) {
                        return
                    }
                    // The picker returns its whole selection, including the preselected images, so
                    // the list is rebuilt from the saved server urls plus this selection rather
                    // than appended to, which avoids duplicates.
                    imageDatas.clear()
                    if (curPaperQuestion.cardAnswer?.img?.isEmpty() == false) {
                        curPaperQuestion.cardAnswer?.img?.let {
                            for (path in it) {
                                val bean = ImageBean()
                                bean.imgUrl = path
                                imageDatas.add(bean)
                            }
                        }
                    }
                    for (media in selectList) {
                        val bean = ImageBean()
                        // The local path is taken from realPath, then androidQToPath, then path. A
                        // value that is not an absolute path is treated as a content uri and
                        // resolved to a file path.
                        var fileImage = if (!media.realPath.isNullOrEmpty()) {
                            media.realPath
                        } else if (!media.androidQToPath.isNullOrEmpty()) {
                            media.androidQToPath
                        } else {
                            media.path
                        }
                        if (!fileImage.startsWith("/")) {
                            fileImage = FileUriUtils(activity).getFilePathByUri(android.net.Uri.parse(fileImage))
                        }
                        bean.localPath = fileImage
                        bean.localMedia = media
                        imageDatas.add(bean)
                    }
                    imageAdapter.notifyDataSetChanged()
                    changePicCount()
                    // Compression runs off the main thread. compressAllPic then starts
                    // tryUploadPic on the main thread.
                    object : Thread() {
                        override fun run() {
                            super.run()
                            compressAllPic()
                        }
                    }.start();
                    // New pictures count as a changed answer and clear the self-evaluation, just
                    // like a change to the text.
                    answerChange = true
                    judgeOption = -100
                    updateSubjectiveJudgeView()
                }
                else -> {

                }
            }
        }
    }


    /**
     * Delivered on the main thread. A note edited for this question is copied into
     * curPaperQuestion.note, creating it first if needed, and the note area is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "paper_note_edit" -> {
                val bean = event.value as ReqEditNoteBean
                if (curPaperQuestion.questionID == bean.questionID) {//编辑的是当前题的笔记
                    if (curPaperQuestion.note == null) {
                        curPaperQuestion.note = NoteBean()
                    }
                    curPaperQuestion.note.content = bean.content
                    curPaperQuestion.note.img = bean.img
                    curPaperQuestion.note.noteID = bean.noteID
                }
                // Runs for every paper_note_edit event, also when the edit was for another
                // question; the redraw then shows this question's unchanged note.
                updateNote()
            }
        }
    }

    companion object {
        /**
         * Indexed by the judge answer value: 0 gives 错误 (wrong) and 1 gives 正确 (right), matching
         * the "0" and "1" strings that submitAnswer sends.
         */
        val PAPER_JUDGE_SERIAL = arrayOf("错误", "正确")

        //压缩图路径 -> 已上传地址
        val pathUrlMap: HashMap<String, String> = HashMap()
    }
}
