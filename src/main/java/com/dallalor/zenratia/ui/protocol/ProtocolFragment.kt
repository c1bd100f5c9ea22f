/*
 * Loads one protocol document through PublicViewModel and renders it as HTML in a WebView, with
 * the document chosen by the "arg" string in the fragment's arguments. initData reads that type
 * and calls refreshData, which shows the loading state and asks for the document. The observers
 * set up in bindEvent then switch the LoadPageHolder to error or success. The type must be set
 * before refreshData runs.
 */
package com.dallalor.zenratia.ui.protocol

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseFragment
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.PublicViewModel

class ProtocolFragment : BaseFragment() {

    /**
     * The view model is scoped to this fragment, so each page instance gets its own view model and
     * LiveData.
     */
    private val publicViewModel by lazy {
        ViewModelProvider(this).get(PublicViewModel::class.java)
    }

    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var type: String

    override fun getLayoutResId(): Int {
        return R.layout.fragment_protocol
    }

    override fun initData() {
        super.initData()
        loadPageHolder = LoadPageHolder(requireView().findViewById<ViewGroup>(R.id.fl_container))
        loadPageHolder.setBackgroundClickEnable(false)
        // This throws if the arguments or the "arg" entry is missing.
        type = arguments!!.getString("arg")!!
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        publicViewModel.errorLiveData.observe(this, Observer {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
        })

        publicViewModel.protocolLiveData.observe(this, Observer {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            AppUtil.setWebView(requireView().findViewById<WebView>(R.id.web_view))
            // Returning true consumes long presses, so the WebView's default long-press handling,
            // such as text selection, doesn't start.
            requireView().findViewById<WebView>(R.id.web_view).setOnLongClickListener {
                true
            }
            requireView().findViewById<WebView>(R.id.web_view).setLongClickable(false)
            requireView().findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(
                null,
                AppUtil.getPaperHtmlData(it),
                "text/html",
                "utf-8",
                null
            )
        })
    }

    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        publicViewModel.getProtocolInfo(type)
    }
}
