/*
 * A player screen opened through startActivity, which puts a video id and a title into the intent.
 * initData reads back only the title and shows it in the title bar.
 */
package com.dallalor.zenratia.ui.player

import android.content.Context
import android.content.Intent

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 视频解析播放
 */
class PolyvPlayerActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_polyv_player
    }

    override fun initData() {
        super.initData()
        findViewById<TitleBar>(R.id.titlebar).setTitle(intent.getStringExtra("arg1"))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
    }

    companion object {
        fun startActivity(context: Context, vid: String?, title: String?) {
            val intent = Intent(context, PolyvPlayerActivity::class.java)
            // The id goes under "arg" and the title under "arg1"; initData reads "arg1", so these
            // keys must stay in step with it.
            intent.putExtra("arg", vid)
            intent.putExtra("arg1", title)
            context.startActivity(intent)
        }
    }
}
