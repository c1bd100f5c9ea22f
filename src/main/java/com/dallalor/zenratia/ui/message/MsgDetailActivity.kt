/*
 * Shows one message fetched by id. initData reads the id, creates the LoadPageHolder and calls
 * refreshData, which sets LOADING and requests the detail. When msgDetailLiveData emits, the page
 * switches to SUCCESS and fillData puts the title, time and HTML content into the WebView. An
 * error tagged "getMsgDetail" switches the page to the error state instead.
 */
package com.dallalor.zenratia.ui.message

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.MsgBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_msg_detail.*

class MsgDetailActivity : BaseActivity() {
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    private lateinit var loadPageHolder: LoadPageHolder

    var msgBean: MsgBean? = null
    var msgId: String? = null

    override fun getLayoutResId(): Int = R.layout.activity_msg_detail

    override fun initData() {
        super.initData()

        // The caller must supply the message id as the "arg" extra, because refreshData
        // dereferences msgId with !!.
        msgId = intent.getStringExtra("arg")

        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(false)

        refreshData()
    }


    override fun bindEvent() {
        super.bindEvent()

        // errorLiveData carries a tag naming the failed call, and only "getMsgDetail" is handled
        // here.
        userViewModel.errorLiveData.observe(this) {
            when (it) {
                "getMsgDetail" -> loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
            }
        }

        userViewModel.msgDetailLiveData.observe(this) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            msgBean = it
            fillData()
        }

    }


    // Runs on every msgDetailLiveData emission, so the WebView is set up again and reloaded each
    // time.
    fun fillData() {

        findViewById<TextView>(R.id.tv_msg_title).text = msgBean?.title
        findViewById<TextView>(R.id.tv_msg_time).text = msgBean?.publish_time


        AppUtil.setWebView(web_view)

        // Returning true consumes long presses, so the WebView's own long-press handling never
        // starts.
        web_view.setOnLongClickListener {
            true
        }

        web_view.setLongClickable(false)

        findViewById<WebView>(R.id.web_view).visibility = View.VISIBLE

        findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(msgBean?.content), "text/html", "utf-8", null);

    }



    override fun refreshData() {
        super.refreshData()

        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        // Relies on loadPageHolder, which initData sets before the first call.
        userViewModel.getMsgDetail(msgId!!)
    }


}
