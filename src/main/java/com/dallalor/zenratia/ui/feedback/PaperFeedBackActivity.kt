/*
 * Runs a feedback form for a question in a paper: it loads feedback type names from
 * PublicViewModel, shows them as rows that can be toggled, and submits the checked names with the
 * typed text. initData reads the two ids from the intent, wires the adapter to items and calls
 * refreshData to start loading. The observers in bindEvent turn the loaded names into DataBean
 * rows, close the screen when submission succeeds, and send errors to the load page or to the
 * progress dialog. clickItem and onClick both work on the shared items list, so a row's isSelected
 * flag is what decides whether its name is sent.
 */
package com.dallalor.zenratia.ui.feedback

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.ReqPaperFeedbackBean
import com.dallalor.zenratia.viewmodel.PublicViewModel
import kotlinx.android.synthetic.main.activity_paper_feed_back.*

class PaperFeedBackActivity : BaseActivity(), View.OnClickListener {
    private val publicViewModel: PublicViewModel by lazy {
        ViewModelProvider(this).get(PublicViewModel::class.java)
    }
    var questionID: String? = null
    var paperID: String? = null
    val items = ArrayList<DataBean>()
    private lateinit var loadPageHolder: LoadPageHolder
    override fun initData() {
        super.initData()
        // These keys must match the ones written in start; "arg" carries the question id and
        // "arg1" the paper id.
        questionID = intent.getStringExtra("arg")
        paperID = intent.getStringExtra("arg1")
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(false)
        val mAdapter = PaperFeedBackAdapter()
        mAdapter.setNewInstance(items)
        recycler_view.adapter = mAdapter
        refreshData()
        // Each tap flips one row's selection, so a row can be unchecked by tapping it again.
        mAdapter.setOnItemClickListener { _, _, pos -> clickItem(pos) }
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_submit.setOnClickListener(this)
        publicViewModel.errorLiveData.observe(this@PaperFeedBackActivity, {
            // The error value names the failed call, so only a failed type load shows the error
            // page; any other error comes from submitting and just closes the progress dialog.
            if ("getPaperFeedBackType" == it) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
            } else {
                dismissProgressDialog()
            }
        })
        publicViewModel.paperFeedbackTypeLiveData.observe(
            this@PaperFeedBackActivity,
            { list ->
                for (item in list) {
                    // Each returned name is appended to items with isSelected unset, then the
                    // whole list is redrawn.
                    val bean = DataBean()
                    bean.name = item
                    items.add(bean)
                }
                recycler_view.adapter?.notifyDataSetChanged()
            })
        publicViewModel.addPaperFeedbackLiveData.observe(this@PaperFeedBackActivity, {
            // Success hides the dialog opened in onClick before closing the screen.
            dismissProgressDialog()
            finish()
        })
    }

    private fun clickItem(pos: Int) {
        items[pos].isSelected = !items[pos].isSelected
        recycler_view.adapter?.notifyDataSetChanged()
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_paper_feed_back
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.dallalor.core.R.id.tv_submit -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    val reqBean = ReqPaperFeedbackBean()
                    // A null id becomes 0, so a null paperID from start is sent as 0; any other
                    // value has to parse as a Long.
                    reqBean.questionID = questionID?.toLong() ?: 0
                    reqBean.paperID = paperID?.toLong() ?: 0
                    reqBean.content = et_input.text.toString().trim()
                    // The text is trimmed first, so input made only of spaces is rejected with a
                    // prompt to enter feedback content.
                    if (reqBean.content.isNullOrEmpty()) {
                        ToastUtil.showToastShort("请输入反馈内容")
                        return@onClick
                    }
                    // The request's type list holds the names of the checked rows, in list order,
                    // and at least one is required.
                    reqBean.type = ArrayList<String>()
                    for (bean in items) {
                        if (bean.isSelected) {
                            reqBean.type.add(bean.name)
                        }
                    }
                    if (reqBean.type.isEmpty()) {
                        ToastUtil.showToastShort("请选择反馈类型")
                        return@onClick
                    }
                    // The dialog is closed again by the success observer or by the non-load branch
                    // of the error observer.
                    showProgressDialog()
                    publicViewModel.addPaperFeedBack(reqBean)
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        }
    }

    override fun refreshData() {
        super.refreshData()
        publicViewModel.getPaperFeedBackType()
    }

    companion object {
        /**
         * questionID is required while paperID may be null, which submission turns into 0.
         */
        fun start(context: Context, questionID: String, paperID: String?) {
            val intent = Intent(context, PaperFeedBackActivity::class.java)
            intent.putExtra("arg", questionID)
            intent.putExtra("arg1", paperID)
            context.startActivity(intent)
        }
    }
}
