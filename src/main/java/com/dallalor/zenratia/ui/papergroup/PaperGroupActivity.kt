/*
 * Runs a paged question session: it reads a PaperMainBean passed under "arg", starts one of
 * several PaperViewModel loads chosen by doType and paperType, and builds the pages once the
 * questions arrive through LiveData observers. Structured papers load in two steps: a structure
 * response lists question IDs, and those IDs go back in a ReqPaperExerciseBean to fetch the full
 * question list. The question list is then linked to its material parents and paper sections,
 * optionally cut down to wrong answers, and shown one PaperFragment per page in a ViewPager, with
 * an AnswerCardFragment in a side drawer. selectChange refreshes the header, material panel,
 * score, audio bar and favourite star for each page. For doType 0, a per-card elapsed-time counter
 * runs while the activity is resumed; a MediaPlayer driven by a one-second CountDownTimer plays
 * any question audio.
 */
package com.dallalor.zenratia.ui.papergroup

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.legacy.widget.Space
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.model.GuidePage
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.CoreConstants
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.FullListItemDialog
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.AliOssBean
import com.dallalor.zenratia.bean.ExerciseStructBean
import com.dallalor.zenratia.bean.PaperQuestionItemBean
import com.dallalor.zenratia.bean.PaperStructBean
import com.dallalor.zenratia.bean.ReqPaperExerciseBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.FragmentContainerActivity
import com.dallalor.zenratia.ui.login.LoginActivity
import com.dallalor.zenratia.ui.paper.AnswerCardFragment
import com.dallalor.zenratia.ui.paper.PaperFragment
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.report.ExamReportActivity
import com.dallalor.zenratia.ui.report.PracticeReportActivity
import com.dallalor.zenratia.ui.share.ShareDescActivity
import com.dallalor.zenratia.ui.share.ShareDialog
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.QQUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.util.TextImgUrlUtils
import com.dallalor.zenratia.viewmodel.PaperExViewModel
import com.dallalor.zenratia.viewmodel.PaperViewModel
import com.dallalor.zenratia.viewmodel.PublicViewModel
import com.dallalor.zenratia.widget.MoveLinearLayout
import com.dallalor.zenratia.widget.WaterMarkBg
import com.tencent.tauth.Tencent

import java.text.DecimalFormat

import org.greenrobot.eventbus.EventBus

class PaperGroupActivity : BaseActivity(), View.OnClickListener {
    val publicViewModel: PublicViewModel by lazy { ViewModelProvider(this).get(PublicViewModel::class.java) }
    private val paperViewModel: PaperViewModel by lazy { ViewModelProvider(this).get(PaperViewModel::class.java) }
    private val paperExViewModel: PaperExViewModel by lazy { ViewModelProvider(this).get(PaperExViewModel::class.java) }
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Read from the "arg" extra in initData, so any member that reads it must run after initData.
     * allowExpNum is overwritten here by the structure observers.
     */
    lateinit var mParams: PaperMainBean
    var aliOssBean: AliOssBean? = null
    /**
     * Set only for structured papers. finishPaperExerciseLiveData checks whether this and
     * exerciseStructBean are both null to choose between the practice report and the exam report.
     */
    var paperStructBean: PaperStructBean? = null
    var exerciseStructBean: ExerciseStructBean? = null
    /**
     * Created once, from the first structure emission, with that emission's paperStoreID and
     * cardID. Later emissions only replace its questions list before it is sent again.
     */
    var reqExercise: ReqPaperExerciseBean? = null
    /**
     * Replaced by a new instance on every fillFragment call. submitAnswerLiveData asks it to
     * refresh after answers are stored on the questions.
     */
    var cardFragment: AnswerCardFragment? = null

    /**
     * Maps a question ID to its score text. It is filled from the exercise structure's score map,
     * or by merging every section's score map in processQuestions. selectChange reads it to show
     * the "(n分)" label.
     */
    var paperPointMap: HashMap<String, String>? = null
    /**
     * Set to false in fillFragment when a trial limit applies and the user has no membership type.
     */
    var canSubmitAnswer = true

    /**
     * Replaced by the cardID of each structure or list response. It keys the saved page position
     * ("answerCard…") and the saved timer ("cardTimer…") in preferences.
     */
    var cardID: String? = null
    /**
     * Milliseconds when the session timer last started. A value of 0 means there is nothing to
     * report, so cancelTimer skips addExerciseTime.
     */
    var startTime = 0L
    var mediaPlayer: MediaPlayer? = null
    var audioStatus = 0   //0未播放 1正在播放 2播放结束 3播放错误 4暂停
    var audioUrl: String? = null
    /**
     * Duration in milliseconds, taken when the player is prepared. It is used as the seek bar
     * maximum and for the total shown in the audio time text.
     */
    var audioDuration = 0
    /**
     * True while the user drags the seek bar, so that handleAudioTime does not overwrite the thumb
     * position.
     */
    var seekbarDrag = false

    /**
     * Lazily created "00" formatter, shared by the session timer and the audio time text to
     * zero-pad minutes and seconds.
     */
    var timeDF: DecimalFormat? = null
    /**
     * One shared buffer, reused for the answer-card label, score text, timer text, audio time and
     * share link. Each user clears it with setLength(0) before appending.
     */
    var sb = StringBuilder()
    var guideController: Controller? = null
    var curPaperFragment: PaperFragment? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_paper_group
    }

    /**
     * Passes every activity result to the Tencent SDK handler with a QQUtil listener, after the
     * base class has handled it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Tencent.onActivityResultData(requestCode, resultCode, data, QQUtil.BaseUIListener())
    }

    /**
     * The observers are registered before any request is issued, so responses are never missed.
     * The load state is set to LOADING until an observer reports success, empty or error.
     */
    override fun initData() {
        super.initData()
        loadPageHolder = LoadPageHolder(
            findViewById<FrameLayout>(R.id.fl_container),
            arrayOf()
        )
        loadPageHolder.setBackgroundClickEnable(false)
        netDataObserver()
        // The extra must be present; a missing "arg" throws here.
        mParams = intent.getParcelableExtra("arg")!!
        cardID = mParams.cardID
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        val province = mParams.province
        val course = mParams.course
        // Only fresh answering (doType 0) shows the submit button, which opens the answer-card
        // drawer.
        if (mParams.doType == 0) {
            findViewById<TextView>(R.id.tv_submit_paper).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_submit_paper).visibility = View.GONE
        }
        var title = ""
        // doType 0 and 1 load by paper type. doType 2, 3 and 4 reload an existing card by cardID
        // and noteID. Any other doType starts no request and leaves the title empty.
        when (mParams.doType) {
            0, 1 -> {
                when (mParams.paperType) {
                    "test", "past" -> {
                        title = when (mParams.paperType) {
                            "test" -> {
                                "模考训练"
                            }
                            "past" -> {
                                "真题训练"
                            }
                            else -> {
                                ""
                            }
                        }
                        // A "paper" mold asks for the exam structure; any other mold asks for the
                        // exercise structure. Both go through the two-step structure flow in
                        // netDataObserver. province and course must be non-null here.
                        if (mParams.paperMold == "paper") {
                            paperViewModel.getStructPaperExam(
                                mParams.paperID!!,
                                mParams.paperType!!,
                                province!!,
                                course!!, mParams.cardID
                            )
                        } else {
                            paperViewModel.getStructPaperExercise(
                                mParams.paperID!!,
                                mParams.paperType!!,
                                province!!,
                                course!!, mParams.cardID
                            )
                        }
                    }
                    "knowledge" -> {
                        // A blank knowledgeName falls back to the generic chapter title.
                        title = if (mParams.knowledgeName.isNullOrEmpty()) {
                            "章节训练"
                        } else {
                            mParams.knowledgeName.toString()
                        }
                        paperViewModel.getKnowledgeExercise(
                            province!!,
                            course!!,
                            mParams.knowledge!!, mParams.cardID
                        )
                    }
                    "type" -> {
                        title =
                            AppUtil.getQuestionTypeText(mParams.exerciseType) + "训练"
                        paperViewModel.getTypeExercise(
                            province!!,
                            course!!,
                            mParams.exerciseType.toString(), mParams.cardID
                        )
                    }
                    "random" -> {
                        title = "随机刷题"
                        paperViewModel.getRandomExercise(
                            province!!,
                            course!!, mParams.cardID
                        )
                    }
                }
            }
            // Reviewing an existing card needs a non-null cardID; noteID is passed as it is.
            2, 3, 4 -> {
                paperViewModel.getExerciseByCardID(
                    mParams.doType,
                    mParams.cardID!!, mParams.noteID
                )
                title = "查看试题"
            }
        }
        findViewById<TextView>(R.id.tv_act_title).text = title
        findViewById<TextView>(R.id.tv_title_out).text = title


        // Practice types get the question-count setting instead of a timer. The early return skips
        // the timer set-up below.
        when (mParams.paperType) {
            "type", "random", "knowledge" -> {
                findViewById<Space>(R.id.space_setting).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_setting).visibility = View.VISIBLE

                findViewById<Space>(R.id.space_timer).visibility = View.GONE
                findViewById<TextView>(R.id.tv_timer).visibility = View.GONE
                return
            }
        }
        findViewById<Space>(R.id.space_setting).visibility = View.GONE
        findViewById<TextView>(R.id.tv_setting).visibility = View.GONE
        // Only doType 0 and 1 show the timer. doType 1 shows a fixed elapsed time, and doType 0
        // gets a running counter from startTimer.
        if (mParams.doType < 2) {
            findViewById<TextView>(R.id.tv_timer).visibility = View.VISIBLE
            findViewById<Space>(R.id.space_timer).visibility = View.VISIBLE
            if (mParams.doType == 1 && mParams.useTime > 0) {
                if (timeDF == null) {
                    timeDF = DecimalFormat("00")
                }
                // useTime is in seconds and is turned into milliseconds for the formatter; for
                // example, useTime 125 is passed as 125000.
                AppUtil.formatTimeInfo(mParams.useTime * 1000L, sb, timeDF!!)
                findViewById<TextView>(R.id.tv_timer).text =
                    sb.toString()
            }
        } else {
            findViewById<Space>(R.id.space_timer).visibility = View.GONE
            findViewById<TextView>(R.id.tv_timer).visibility = View.GONE
        }
    }

    /**
     * Highlights the share button with a one-page guide. The guide is configured with a show count
     * of 1 and alwaysShow false under the label it is given.
     */
    private fun showNewGuideShare() {
        val guidePage = GuidePage.newInstance()
            .addHighLight(findViewById<View>(R.id.tv_share))
            .setEverywhereCancelable(false)
            .setLayoutRes(R.layout.layout_exercise_share_guide, R.id.iv_know)
        // guideController is kept so that onBackPressed can ignore the back key while the guide is
        // on screen.
        guideController = NewbieGuide.with(this)
            .setLabel("做题引导")
            .setShowCounts(1)
            .alwaysShow(false)
            .addGuidePage(guidePage)
            .show()
        // Waits 1000 ms so the guide layout is in place, then binds the share-description icon if
        // it exists. The safe call skips the binding when the view is absent.
        HlsApp.instance.mHandler?.postDelayed({
            val ivShareDes = findViewById<View>(R.id.iv_share_desc)
            ivShareDes?.setOnClickListener {
                startActivity(Intent(this, ShareDescActivity::class.java))
            }
        }, 1000)
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_answer_card).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_audio).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_setting).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_collect).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back_out).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit_paper).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_share).setOnClickListener(this)
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // mCurPos still holds the page being left, so that page's fragment gets a chance
                // to submit its answer before selectChange moves mCurPos to the new page. The
                // first selection has mCurPos -1 and skips this.
                if (mCurPos >= 0) {
                    fragmentArr!![mCurPos]?.tryAutoSubmitAnswer()
                }
                selectChange(position)
            }
        })
        // The seek bar's progress is in milliseconds, because playAudio sets its maximum to the
        // player duration.
        findViewById<AppCompatSeekBar>(R.id.seek_bar_audio).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                if (!seekBar.isSelected) {
                    seekBar.isSelected = true
                }
                seekbarDrag = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (seekBar.isSelected) {
                    seekBar.isSelected = false
                }
                seekbarDrag = false
                // Seeking happens only when the drag ends, not on each progress change. With no
                // player, the call does nothing.
                mediaPlayer?.seekTo(seekBar.progress)
            }

        })
    }


    /**
     * Builds the watermark text list: a fixed label always, plus the masked phone number when the
     * user is logged in. An empty phone falls back to the label text.
     */
    private fun addWaterMark() {
        var phone = if (loginState) NetDataManager.userInfoBean!!.telephone else null
        // Numbers longer than 8 characters keep the first 3 and the characters from index 7; for
        // example, "12345678901" becomes "123****8901".
        if (phone != null && phone.isNotEmpty() && phone.length > 8) {
            phone = phone.substring(0, 3) + "****" + phone.substring(7)
        }
        if (StringUtil.isEmpty(phone)) {
            phone = "易刷题"
        }
        val list = ArrayList<String>()
        list.add(" 易刷题 ")
        if (loginState) list.add(phone!!)
        findViewById<FrameLayout>(R.id.fl_water_mark).background = WaterMarkBg(mThis, list, -30, 13)
    }


    /**
     * Called from outside this class to jump to a page without animation, then close the
     * answer-card drawer.
     */
    fun clickPosition(position: Int) {
        findViewById<ViewPager>(R.id.view_pager).setCurrentItem(position, false)
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(findViewById<FrameLayout>(R.id.drawer_card))
    }


    /**
     * The ordered question list that backs the pager. Index i of this list is page i and
     * fragmentArr[i].
     */
    var mPaperArrList: ArrayList<PaperQuestionItemBean>? = null
    var mCollected = false
    /**
     * Elapsed seconds for the current card. It is restored from preferences in startTimer and
     * written back in cancelTimer.
     */
    var seconds = 0
    /**
     * Links the list in two passes. First, each child of a material parent (topid not empty and
     * not "0") copies topic, audio and favourite state from the question whose ID equals that
     * topid. Second, for structured papers, each section gets a queArr of question objects in
     * section order, and the section score maps are merged into paperPointMap.
     */
    private fun processQuestions() {
        mPaperArrList?.forEach {
            val topID = it.topid
            if (topID != null && topID.isNotEmpty()&&it.topid!="0") {
                val question = getQuestion(topID)
                if (question != null) {
                    it.topic =question.topic
                    it.audio = question.audio
                    it.collect = question.collect
                }
            }
        }

        // Without sections, paperPointMap is left as it is, so the exercise structure's score map
        // set earlier stays in use.
        if (paperStructBean?.structure.isNullOrEmpty()) {
            return
        }
        paperPointMap = HashMap()
        paperStructBean?.structure?.forEach { struct ->
            struct.queArr = ArrayList()
            struct.questions?.forEach {
                struct.queArr.add(getQuestion(it.toString()))
            }
            // Later sections overwrite earlier entries for the same question ID.
            if (struct?.score != null && struct.score.isNotEmpty()) {
                paperPointMap?.putAll(struct.score)
            }
        }
    }

    /**
     * Linear search by questionID that returns the first match, or null when the list is null or
     * has no match.
     */
    private fun getQuestion(questionID: String): PaperQuestionItemBean? {
        mPaperArrList?.forEach {
            if (it.questionID == questionID) {
                return it
            }
        }
        return null
    }


    /**
     * The topic of the material panel now on screen. It lets swiping between questions of the same
     * material skip reloading the WebView.
     */
    var lastTopic: String? = null
    /**
     * Current page index; -1 until the first selectChange.
     */
    var mCurPos = -1
    /**
     * Refreshes everything tied to the current page. It needs a non-null mPaperArrList, and
     * position must be within it.
     */
    private fun selectChange(position: Int) {
        mCurPos = position
        val pos = position + 1
        sb.setLength(0)
        // The label has four characters before the number, so the span starts at index 4 and
        // covers the digits of pos. For page 12 of 30, "答题卡(12/30)" colours characters 4 to 6,
        // which is "12".
        sb.append("答题卡(").append(pos).append("/").append(mPaperArrList!!.size).append(")")
        val sp = SpannableString(sb.toString())
        sp.setSpan(
            ForegroundColorSpan(HlsApp.mainColor),
            4,
            4 + pos.toString().length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_answer_card).text = sp
        val question = mPaperArrList!![position]
        // A non-empty topic marks a material question. These show the type "材料题" and no score.
        if (question.topic?.isNotEmpty() == true) {
            findViewById<TextView>(R.id.tv_question_score).visibility = View.GONE
            LogUtil.writeDebug("当前ID:${question.questionID}")
            // The panel is reset and reloaded only when the material changes. Its top margin goes
            // back to 0, and long-press is turned off in the WebView.
            if (lastTopic != question.topic) {
                findViewById<TextView>(R.id.tv_question_type).text = "材料题"
                val layoutParams = findViewById<MoveLinearLayout>(R.id.mll_touch).layoutParams
                val spf = layoutParams as ViewGroup.MarginLayoutParams
                spf.topMargin = 0
                findViewById<MoveLinearLayout>(R.id.mll_touch).layoutParams = layoutParams
                lastTopic = question.topic
                findViewById<MoveLinearLayout>(R.id.mll_touch).visibility = View.VISIBLE
                findViewById<WebView>(R.id.web_view_float).let {
                    AppUtil.setWebView(
                        it, Configuration.UI_MODE_NIGHT_UNDEFINED,
                        Color.WHITE
                    )
                }
                findViewById<WebView>(R.id.web_view_float).setOnLongClickListener { true }
                findViewById<WebView>(R.id.web_view_float).isLongClickable = false
                findViewById<WebView>(R.id.web_view_float).loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(question.topic), "text/html", "utf-8", null)
                findViewById<View>(R.id.subject_float_container).visibility = View.VISIBLE
            }

        } else {
            findViewById<TextView>(R.id.tv_question_type).text = AppUtil.getQuestionTypeText(question.type)
            // Questions not found in the map still show the label, with "null" as the score text.
            if (paperPointMap?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tv_question_score).visibility = View.VISIBLE
                sb.setLength(0)
                sb.append("(").append(paperPointMap?.get(question.questionID)).append("分)")
                findViewById<TextView>(R.id.tv_question_score).text = sb.toString()

            } else {
                findViewById<TextView>(R.id.tv_question_score).visibility = View.GONE
            }
            findViewById<View>(R.id.subject_float_container).visibility = View.GONE
            lastTopic = null
        }
        // Pages without audio stop playback and clear audioUrl. A page whose audio differs resets
        // the bar and stops the player but does not start playback. A page with the same URL keeps
        // playing across the swipe.
        if (StringUtil.isEmpty(question.audio)) {
            findViewById<LinearLayout>(R.id.ll_audio_container).visibility = View.GONE
            findViewById<View>(R.id.line_audio).visibility = View.GONE
            stopAudio()
            audioUrl = null
        } else {
            if (audioUrl != question.audio) {
                findViewById<LinearLayout>(R.id.ll_audio_container).visibility = View.VISIBLE
                findViewById<View>(R.id.line_audio).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_audio_time).text = "--/--"
                findViewById<AppCompatSeekBar>(R.id.seek_bar_audio).progress = 0
                stopAudio()
                updateAudioView()
                audioUrl = question.audio
            }
        }
        // While answering, the first subjective question fetches upload credentials once. The
        // aliOssLiveData observer stores them, and later pages skip the request.
        if (mParams.doType == 0) {
            if (!question.isObjective && aliOssBean == null) {
                publicViewModel.getAliossHeadData("card")
            }
        }
        // A collect value of 0 means not collected; any other value shows the collected star.
        showPaperCollect(question.collect != 0)
    }

    /**
     * Turns the load page into an error view with a button that opens the membership page. The
     * outer title bar is shown so the user can still leave.
     */
    private fun showMemberView() {
        loadPageHolder.setErrorViewImg(R.drawable.icon_vippic)
        loadPageHolder.setErrorViewText("试做题已结束，请开通会员再体验")
        loadPageHolder.setErrorButtonClickListener("前往开通会员") {
            FragmentContainerActivity.start(mThis, FragmentContainerActivity.TYPE_MEMBER_INFO)
        }
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
        findViewById<RelativeLayout>(R.id.rl_title_out).visibility = View.VISIBLE
    }

    /**
     * Holds every LiveData observer. Together they form the loading pipeline: a structure response
     * sends a list request, a list response is numbered, linked, filtered and paged, and later
     * answer and favourite results update the questions in place.
     */
    private fun netDataObserver() {
        LogUtil.writeDebug("activity中paperViewModel:$paperViewModel")
        paperViewModel.errorLiveData.observe(this, Observer {
            dismissProgressDialog()
            // A failed load shows EMPTY when the network is up and ERROR when it is down, and
            // shows the outer title bar in both cases.
            if (it == "getTypeExercise" || it == "getRandomExercise" || it == "getKnowledgeExercise" || it == "getStructPaperExercise" || it == "getStructPaperExam" || it == "getExerciseByCardID" || it == "getPaperExerciseList") {
                if (NetworkUtil.isNetworkAvailable()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
                }
                findViewById<RelativeLayout>(R.id.rl_title_out).visibility = View.VISIBLE
            } else if (it == "getPaperAnswerCard") {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                fillFragment()
            } else if (it == 170) {
                showMemberView()
            }
        })
        publicViewModel.aliOssLiveData.observe(this, Observer {
            aliOssBean = it
        })

        // The cardID from this response replaces the one from the launch parameters. Questions are
        // numbered from 1 before linking.
        paperViewModel.exerciseListInfoLiveData.observe(this, Observer {
            if (it.questions.isNullOrEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                findViewById<RelativeLayout>(R.id.rl_title_out).visibility = View.VISIBLE
                return@Observer
            }
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            cardID = it.cardID
            LogUtil.writeDebug("答题卡:$cardID")
            mPaperArrList = it.questions
            var pos = 1
            mPaperArrList?.forEach { question ->
                question.index = pos++
            }
            // processQuestions must run before filterData, because filterData removes entries from
            // the section queArr lists built there.
            processQuestions()
            filterData()
            fillFragment()
        })

        // Same pipeline as the observer above, but the cardID is left unchanged.
        paperViewModel.exerciseListLiveData.observe(this, Observer {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            mPaperArrList = it
            var pos = 1
            mPaperArrList?.forEach { question ->
                question.index = pos++
            }
            processQuestions()
            filterData()
            fillFragment()
        })
        // Resets the counters first. When onPause and onDestroy later run cancelTimer, they save 0
        // as the card's timer, and startTime 0 skips the extra time report.
        paperViewModel.finishPaperExerciseLiveData.observe(this, Observer {
            seconds = 0
            startTime = 0L
            // Loads with no structure (knowledge, type, random or card review) go to the practice
            // report; structured papers go to the exam report. Both get the cardID under "arg".
            if (paperStructBean == null && exerciseStructBean == null) {
                val intent = Intent(this, PracticeReportActivity::class.java)
                intent.putExtra("arg", cardID)
                startActivity(intent)
            } else {
                val intent = Intent(this, ExamReportActivity::class.java)
                intent.putExtra("arg", cardID)
                startActivity(intent)
            }
            finish()
        })
        // For fresh answering, allowExp 0 without a membership type stops here with the membership
        // view. Otherwise the trial count, when given, is copied into mParams for the pager and
        // fillFragment to use.
        paperViewModel.exerciseStructLiveData.observe(this, Observer {
            exerciseStructBean = it
            cardID = it?.cardID
            if (mParams.doType == 0) {
                if (it?.allowExp != null && it.allowExp == 0) {
                    val memberType = NetDataManager.memberType
                    if (memberType == null || memberType.isEmpty()) {
                        showMemberView()
                        return@Observer
                    }
                } else {
                    if(it?.allowExpNum!=null){
                        mParams.allowExpNum = it.allowExpNum
                    }
                }
            }
            paperPointMap = it?.score
            // The request object is reused across emissions. Only its questions list is replaced,
            // and it is then sent to getPaperExerciseList to fetch the full questions.
            if (reqExercise == null) {
                reqExercise = ReqPaperExerciseBean()
                reqExercise!!.paperStoreID = it?.paperStoreID
                reqExercise!!.cardID = cardID
                reqExercise!!.questions = ArrayList()
            }
            reqExercise!!.questions.clear()
            // Assumes a non-null emission; a null value throws here.
            reqExercise!!.questions.addAll(it!!.questions)
            paperViewModel.getPaperExerciseList(reqExercise!!)
        })
        // Same membership check and request reuse as the exercise structure observer, but the
        // question IDs are collected from every section in order.
        paperViewModel.paperStructLiveData.observe(this, Observer {
            cardID = it?.cardID
            paperStructBean = it
            if (mParams.doType == 0) {
                if (it?.allowExp != null && it.allowExp == 0) {
                    val memberType = NetDataManager.memberType
                    if (memberType == null || memberType.isEmpty()) {
                        showMemberView()
                        return@Observer
                    }
                } else {
                    if(it?.allowExpNum!=null){
                        mParams.allowExpNum = it.allowExpNum
                    }
                }
            }

            if (reqExercise == null) {
                reqExercise = ReqPaperExerciseBean()
                reqExercise!!.paperStoreID = it?.paperStoreID
                reqExercise!!.cardID = cardID
                reqExercise!!.questions = ArrayList()
            }
            reqExercise!!.questions.clear()
            if (!paperStructBean?.structure.isNullOrEmpty()) {
                paperStructBean?.structure?.forEach { struct ->
                    reqExercise?.questions?.addAll(struct.questions)
                }
                // Walks the sections backwards so that removing an empty section does not shift
                // the ones not yet checked. The IDs were collected before this step.
                for (i in paperStructBean!!.structure.size - 1 downTo 0) {
                    val queArr = paperStructBean!!.structure[i].questions
                    if (queArr.isNullOrEmpty()) {
                        paperStructBean!!.structure.removeAt(i)
                    }
                }
            }
            paperViewModel.getPaperExerciseList(reqExercise!!)
        })
        // Runs filtering and page building again on the list already held.
        paperViewModel.answerCardLiveData.observe(this, Observer {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            filterData()
            fillFragment()
        })
        // The value maps question IDs to their card answers. Each matching question gets its
        // cardAnswer updated, IDs with no match are skipped, and then the answer card is
        // refreshed.
        paperViewModel.submitAnswerLiveData.observe(this, Observer {
            it.keys.forEach { key ->
                val question = getQuestion(key)
                LogUtil.writeDebug("答案提交找到试题：" + question?.stem)
                getQuestion(key)?.let { question ->
                     question.cardAnswer = it[key]
                }
            }
            LogUtil.writeDebug("答案提交结果：$it")
            cardFragment?.updateView()
        })
        // The emitted ID matches either a question's own ID or its material parent's ID, so
        // collecting a material marks every child. The star is updated only when the test on the
        // current page passes.
        paperExViewModel.addCollectExLiveData.observe(this, Observer {
            mPaperArrList!!.forEach { question ->
                if (question.questionID == it || question.topid==it) {
                    question.collect = 1
                    if (mPaperArrList!![findViewById<ViewPager>(R.id.view_pager).currentItem].questionID == it || question.topid==it ) {
                        showPaperCollect(true)
                    }
                }
            }
        })
        paperExViewModel.delCollectExLiveData.observe(this, Observer {
            mPaperArrList!!.forEach { question ->
                if (question.questionID == it || question.topid==it) {
                    question.collect = 0
                    if (mPaperArrList!![findViewById<ViewPager>(R.id.view_pager).currentItem].questionID == it || question.topid==it) {
                        showPaperCollect(false)
                    }
                }
            }
        })
    }




    /**
     * Dispatches every click bound in bindEvent.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back_out -> {
                finish()
            }
            com.dallalor.core.R.id.iv_back -> {
                onBackPressed()
            }
            // Status 0, 2 and 3 start fresh playback, 1 pauses into 4, and 4 resumes into 1.
            R.id.iv_audio -> {
                if (audioStatus == 0 || audioStatus == 2 || audioStatus == 3) {
                    playAudio()
                } else if (audioStatus == 1) {
                    mediaPlayer?.pause()
                    audioStatus = 4
                    updateAudioView()
                } else if (audioStatus == 4) {
                    mediaPlayer?.start()
                    audioStatus = 1
                    updateAudioView()
                }
            }
            // Offers 10, 20 or 30 questions per load and preselects the saved count by matching
            // its leading digits.
            R.id.tv_setting -> {
                val items = ArrayList<String>()
                items.add("10题")
                items.add("20题")
                items.add("30题")
                // A saved value of 0 becomes "0", which matches no item, so def stays -1 and
                // nothing is preselected.
                val curNum = SharePreferencesUtil.getInteger("load_exercise_num", 0).toString()
                var def = -1
                for (i in 0..items.size - 1) {
                    if (items[i].startsWith(curNum)) {
                        def = i
                        break
                    }
                }
                FullListItemDialog(mThis, "每次刷题数量设置", items, def, null) {
                    // Takes the first two characters of the chosen item, which are the number;
                    // "20题" is sent as "20".
                    setLoadNum(items[it].substring(0, 2))
                }.show()
            }
            R.id.tv_submit_paper -> {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(findViewById<FrameLayout>(R.id.drawer_card))
            }
            R.id.tv_answer_card -> {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(findViewById<FrameLayout>(R.id.drawer_card))
            }
            // Members-only questions refuse to be collected. A child of a material is collected
            // through its parent ID, and the request adds when collect is 0 and removes otherwise.
            R.id.tv_collect -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    val question = mPaperArrList!![findViewById<ViewPager>(R.id.view_pager).currentItem]
                    if (question.openVip) {
                        ToastUtil.showToastShort("请开通会员后再收藏")
                    } else {
                        var qid = question.questionID
                        if (question.topid != null && question.topid.isNotEmpty()&&question.topid!="0") {
                            qid = question.topid
                        }
                        paperExViewModel.collectExercise(question.collect == 0, cardID!!, qid)
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
            R.id.tv_share -> {
                if (!loginState) {
                    LoginActivity.start(mThis)
                } else {
                    // Shares the page at mCurPos. The text comes from the material topic if there
                    // is one, otherwise from the stem, and the link carries the cardID, questionID
                    // and stored userID.
                    val question = mPaperArrList!![mCurPos]
                    val content = if (question.topic?.isNotEmpty() == true) {
                        TextImgUrlUtils.getTextAndImgsByHtml(question.topic, null)
                    } else {
                        TextImgUrlUtils.getTextAndImgsByHtml(question.stem, null)
                    }
                    sb.setLength(0)
                    sb.append("https://share.example/share/index.html#/pages/shareExercise/shareExercise?")
                        .append("cardID=").append(cardID)
                        .append("&questionID=").append(question.questionID)
                        .append("&userID=")
                        .append(SharePreferencesUtil.getString("userID"))
                    LogUtil.writeDebug("分享链接:$sb")
                    ShareDialog(
                        mThis,
                        "你敢说自己是学霸，我用易刷题来考考你?", content,
                        sb.toString()
                    ).show()
                }
            }
        }
    }

    /**
     * Saves the per-load question count through the view model, or only shows a toast when
     * offline.
     */
    private fun setLoadNum(num: String) {
        if (NetworkUtil.isNetworkAvailable()) {
            paperExViewModel.setLoadExerciseNum(num)
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    /**
     * Back is ignored while the guide is showing. If the drawer is open it is closed first, and
     * only a second back leaves the activity.
     */
    override fun onBackPressed() {
        if (guideController?.isShowing == true) {
            return
        }
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(findViewById<FrameLayout>(R.id.drawer_card))) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(findViewById<FrameLayout>(R.id.drawer_card))
        } else {
            // During fresh answering, the current page is saved under the card key so that
            // fillFragment can reopen at that page.
            if (!mPaperArrList.isNullOrEmpty() && mParams.doType == 0) {
                val pos = findViewById<ViewPager>(R.id.view_pager).currentItem
                SharePreferencesUtil.saveInteger("answerCard$cardID", pos)
            }
            super.onBackPressed()
        }
    }

    /**
     * Fragment cache indexed like mPaperArrList. fillFragment recreates it with nulls, and the
     * adapter fills it as it creates pages.
     */
    var fragmentArr: Array<PaperFragment?>? = null

    /**
     * Filters only when doType is 1 and parseErr is 1. The loop walks backwards so removals do not
     * shift the questions not yet checked.
     */
    private fun filterData() {
        if (mParams.doType == 1) {
            if (mParams.parseErr == 1) {
                //仅查看错题
                for (i in mPaperArrList!!.size - 1 downTo 0) {
                    // A question with no card answer or no result is removed as well.
                    val result = mPaperArrList!![i].cardAnswer?.result
                    if (result == null || result != -1) {  //结果为-1才是做错
                        // The removed question is also taken out of every section's queArr by
                        // matching questionID.
                        val remove = mPaperArrList!!.removeAt(i)
                        paperStructBean?.structure?.forEach { struct ->
                            if (struct?.queArr?.isNotEmpty() == true) {
                                for (j in struct.queArr.size-1 downTo 0){
                                    if (struct.queArr[j].questionID== remove.questionID) {
                                        struct.queArr.removeAt(j)
                                    }
                                }
                            }
                        }
                    }
                }
                // Sections left with no questions are dropped so that the answer card shows no
                // empty headings.
                if (!paperStructBean?.structure.isNullOrEmpty()) {
                    for (i in paperStructBean!!.structure.size - 1 downTo 0) {
                        val questions = paperStructBean!!.structure[i].queArr
                        if (questions.isNullOrEmpty()) {
                            paperStructBean!!.structure.removeAt(i)
                        }
                    }
                }
                // The remaining questions are renumbered from 1, so the numbers stay continuous
                // after filtering.
                var pos = 1
                mPaperArrList?.forEach { question ->
                    question.index = pos++
                }
            }
        }
    }

    /**
     * Builds the pager from mPaperArrList; an empty or null list shows the EMPTY state instead. It
     * can run more than once, and each run makes a new adapter, fragment cache and answer-card
     * fragment.
     */
    fun fillFragment() {
        if (mPaperArrList.isNullOrEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            findViewById<RelativeLayout>(R.id.rl_title_out).visibility = View.VISIBLE
            return
        }
        // The share guide is set up on every call, because the guide itself limits how often it
        // appears.
        showNewGuideShare()
        findViewById<RelativeLayout>(R.id.rl_title_out).visibility = View.GONE
        addWaterMark()
        // Must be created before the adapter is set, because getItem reads and writes this array.
        fragmentArr = arrayOfNulls(mPaperArrList!!.size)

        findViewById<ViewPager>(R.id.view_pager).adapter = StatePaperAdapter(supportFragmentManager)
        cardFragment = AnswerCardFragment()
        cardFragment!!.paperStructBean = paperStructBean
        supportFragmentManager.beginTransaction().add(R.id.drawer_card, cardFragment!!)
            .commitAllowingStateLoss()
        // Only fresh answering restores the saved page. A missing or out-of-range value falls back
        // to page 0.
        var pos = 0
        if (mParams.doType == 0) {
            pos = SharePreferencesUtil.getInteger("answerCard$cardID")
            if (pos < 0 || pos >= mPaperArrList!!.size) pos = 0
            findViewById<ViewPager>(R.id.view_pager).setCurrentItem(pos, false)
        }
        // Called directly because setCurrentItem on a new adapter may not fire onPageSelected, for
        // example when the page stays 0.
        selectChange(pos)
        // onResume's startTimer returns early while the list is still empty, so the timer starts
        // here once data arrives, provided the activity is resumed.
        if (mParams.doType == 0 && life_cycle == CoreConstants.LIFE_CYCLE_RESUME) {
            startTimer(86400000L)
        }
        // With a trial limit and no membership type, answer submission is turned off for this
        // session.
        if(mParams.allowExpNum>0){
            val memberType = NetDataManager.memberType
            if (memberType==null||memberType.isEmpty()){
                canSubmitAnswer = false
            }
        }
    }



    /**
     * Supplies PaperFragments from fragmentArr, creating each one the first time its position is
     * requested.
     */
    inner class StatePaperAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
        override fun getItem(position: Int): Fragment {
            var fragment = fragmentArr!![position]
            if (fragment == null) {
                fragment = PaperFragment()
                val questionBean = mPaperArrList!![position]
                fragment.doType = mParams.doType
                fragment.curPaperQuestion = questionBean
                fragmentArr!![position] = fragment
                // For non-members with a trial limit, pages at or past the limit are flagged
                // members-only when they are first created; with allowExpNum 5, pages 0 to 4 stay
                // open and page 5 onward is flagged.
                if(mParams.doType == 0&&mParams.allowExpNum>0){
                    val memberType = NetDataManager.memberType
                    if (memberType==null||memberType.isEmpty()){
                        if(position>=mParams.allowExpNum){
                            questionBean.openVip = true
                        }
                    }
                }
            }
            return fragment
        }

        override fun getCount(): Int {
            return mPaperArrList?.size ?: 0
        }


        /**
         * Returning POSITION_NONE makes the pager drop and rebuild its pages whenever the adapter
         * reports a data change. A non-PaperFragment object is only logged.
         */
        override fun getItemPosition(obj: Any): Int {
            if (obj !is PaperFragment) {
                Log.d("tag", "不是PaperFragment")
            }
            return PagerAdapter.POSITION_NONE
        }

    }


    /**
     * On the last page, "next" opens the answer-card drawer instead of moving on.
     */
    fun nextPage() {
        val pos = findViewById<ViewPager>(R.id.view_pager).currentItem
        if (pos == mPaperArrList!!.size - 1) {
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(findViewById<FrameLayout>(R.id.drawer_card))
        } else {
            findViewById<ViewPager>(R.id.view_pager).setCurrentItem(pos + 1, true)
        }
    }

    /**
     * Offline calls only show a toast. Online, the progress dialog stays up until the finish
     * observer opens the report, or until an error arrives.
     */
    fun finishPaper() {
        if (NetworkUtil.isNetworkAvailable()) {
            showProgressDialog()
            // Sends the seconds since the timer last started, not the total saved in seconds; if
            // startTime is 0 this is the whole epoch time in seconds.
            val useTime = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            paperViewModel.finishPaperExercise(cardID!!, useTime)
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }


    /**
     * Maps audioStatus to the button icon: only status 1 shows pause, every other known status
     * shows play.
     */
    private fun updateAudioView() {
        when (audioStatus) {
            0 -> {
                findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.icon_audio_play)
            }
            1 -> {
                findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.icon_audio_pause)
            }
            2, 3, 4 -> {
                findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.icon_audio_play)
            }
        }
    }

    /**
     * Creates the player and its listeners only when none exists. Because stopAudio drops the
     * player, each new playback after a stop starts with a new player that has no data source yet.
     */
    private fun playAudio() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            // Once prepared, the seek bar range is set to the duration in milliseconds, playback
            // starts, and a one-day timer ticking each second updates the position.
            mediaPlayer?.setOnPreparedListener {
                audioDuration = mediaPlayer!!.duration
                findViewById<AppCompatSeekBar>(R.id.seek_bar_audio).max = audioDuration
                mediaPlayer?.start()
                handleAudioTime(0)
                startAudioTimer(86400000L)
            }
            // Completion and error both run the same teardown: status 2 or 3 sets the play icon,
            // then stopAudio releases the player and resets the status to 0.
            mediaPlayer?.setOnCompletionListener {
                audioStatus = 2
                cancelAudioTimer()
                updateAudioView()
                stopAudio()
                handleAudioTime(0)
            }
            // Returning true tells MediaPlayer the error was handled.
            mediaPlayer?.setOnErrorListener { mp, what, extra ->
                audioStatus = 3
                cancelAudioTimer()
                updateAudioView()
                stopAudio()
                handleAudioTime(0)
                return@setOnErrorListener true
            }
            seekbarDrag = false
            mediaPlayer!!.setOnSeekCompleteListener {
                seekbarDrag = false
            }
        }
        // The pause icon shows before preparation finishes. If setDataSource or prepareAsync
        // throws, stopAudio resets the status to 0 and the icon goes back to play.
        audioStatus = 1
        updateAudioView()
        try {
            mediaPlayer?.setDataSource(audioUrl)
            mediaPlayer?.prepareAsync()
        } catch (e: Exception) {
            stopAudio()
            updateAudioView()
        }
    }

    /**
     * Does nothing when the status is already 0. Otherwise it stops and releases the player,
     * ignores any exception, and leaves no player.
     */
    private fun stopAudio() {
        if (audioStatus != 0) {
            try {
                mediaPlayer?.stop()
                mediaPlayer?.release()
            } catch (e: Exception) {
            }
            mediaPlayer = null
            audioStatus = 0
        }
    }

    private var audioTimer: CountDownTimer? = null

    /**
     * Replaces any running audio timer. 86400000 ms is one day, so in practice it ticks every
     * second until it is cancelled.
     */
    private fun startAudioTimer(time: Long) {
        if (audioTimer != null) {
            audioTimer!!.cancel()
        }
        audioTimer = object : CountDownTimer(time, 1000) {
            // Positions of 0 are skipped, so the display is not reset while playback is starting.
            override fun onTick(millisUntilFinished: Long) {
                mediaPlayer?.let {
                    val pos = it.currentPosition
                    if (pos > 0) {
                        handleAudioTime(pos)
                    }
                }
            }

            override fun onFinish() {
            }
        }
        audioTimer?.start()
    }

    /**
     * Writes the seek bar and the "mm:ss/mm:ss" text from a position in milliseconds; for example,
     * 75000 ms with a duration of 200000 ms gives "01:15/03:20".
     */
    private fun handleAudioTime(
        curPos: Int
    ) {
        if (timeDF == null) {
            timeDF = DecimalFormat("00")
        }
        // The thumb is left alone while the user drags it, so ticks do not pull it away from the
        // finger.
        if (!seekbarDrag) {
            findViewById<AppCompatSeekBar>(R.id.seek_bar_audio).progress = curPos
        }
        // Integer division drops partial seconds, so 75999 ms still shows 01:15.
        val cur = curPos / 1000
        val curM = cur / 60
        val curS = cur % 60
        val all = audioDuration / 1000
        val allM = all / 60
        val allS = all % 60
        sb.setLength(0)
        sb.append(timeDF!!.format(curM))
            .append(":").append(timeDF!!.format(curS))
            .append("/").append(timeDF!!.format(allM)).append(":")
            .append(timeDF!!.format(allS))
        findViewById<TextView>(R.id.tv_audio_time).text = sb.toString()
    }

    /**
     * Clearing the field lets startAudioTimer and later calls see that no timer is running.
     */
    private fun cancelAudioTimer() {
        audioTimer?.cancel()
        audioTimer = null
    }

    /**
     * Only fresh answering counts time. startTimer returns early until the question list has
     * loaded.
     */
    override fun onResume() {
        super.onResume()
        if (mParams.doType == 0)
            startTimer(86400000L)
    }

    /**
     * Stopping the timer here saves the elapsed seconds and reports the time spent whenever the
     * activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        cancelTimer()
    }

    private var timer: CountDownTimer? = null

    /**
     * Starts a one-day timer with one-second ticks, counting upward from the card's saved seconds.
     * It needs a loaded question list.
     */
    private fun startTimer(time: Long) {
        if (mPaperArrList.isNullOrEmpty()) {
            return
        }
        if (timer != null) {
            timer!!.cancel()
        }
        if (timeDF == null) {
            timeDF = DecimalFormat("00")
        }
        // A card with no saved value starts from the default that getInteger returns.
        seconds = SharePreferencesUtil.getInteger("cardTimer$cardID")
        // Marks the start of this run, so that cancelTimer and finishPaper can work out the
        // seconds spent in it.
        startTime = System.currentTimeMillis()
        timer = object : CountDownTimer(time, 1000) {
            // Each tick adds one second and redraws the timer; a saved value of 59 shows 60
            // seconds after the first tick.
            override fun onTick(millisUntilFinished: Long) {
                seconds++
                AppUtil.formatTimeInfo(seconds * 1000L, sb, timeDF!!)
                findViewById<TextView>(R.id.tv_timer).text = sb.toString()
            }

            override fun onFinish() {
            }
        }
        timer!!.start()
    }

    /**
     * Acts only when a timer is running, so calling it twice saves and reports once.
     */
    private fun cancelTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
            // Saves the running total under the card key, so the next startTimer resumes from it.
            SharePreferencesUtil.saveInteger("cardTimer$cardID", seconds)
            // Reports the seconds since the last start; for example, a run started 90 seconds
            // before the pause adds 90.
            if (startTime > 0) {
                val addTime = ((System.currentTimeMillis() - startTime) / 1000).toInt()
                paperViewModel.addExerciseTime(cardID!!, addTime)
            }
        }
    }


    /**
     * Changes the favourite button only when the state differs from mCollected, which starts as
     * false.
     */
    fun showPaperCollect(collected: Boolean) {
        if (mCollected != collected) {
            mCollected = collected
            if (collected) {
                findViewById<TextView>(R.id.tv_collect).text = "已收藏"
                findViewById<TextView>(R.id.tv_collect).setTextColor(HlsApp.mainColor)
                findViewById<TextView>(R.id.tv_collect).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_star_blue, 0, 0)
            } else {
                findViewById<TextView>(R.id.tv_collect).text = "收藏"
                findViewById<TextView>(R.id.tv_collect).setTextColor(resources.getColor(R.color.gray8a))
                findViewById<TextView>(R.id.tv_collect).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_star_gray, 0, 0)
            }
        }
    }

    /**
     * Stops playback and both timers. The session timer is saved and reported one last time if it
     * is still running, and fresh answering then posts an "exercise_record" event on the default
     * EventBus.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopAudio()
        cancelAudioTimer()
        cancelTimer()
        if (mParams.doType == 0) {
            EventBus.getDefault().post(EventEntity("exercise_record", null))
        }
    }

    companion object {
        /**
         * Logged-out callers go to the login screen instead. Otherwise the params travel under
         * "arg", which initData requires.
         */
        fun start(context: Context, params: PaperMainBean) {
            if (loginState) {
                val intent = Intent(context, PaperGroupActivity::class.java)
                intent.putExtra("arg", params)
                context.startActivity(intent)
            } else {
                LoginActivity.start(context)
            }
        }
    }

}
