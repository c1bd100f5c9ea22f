/*
 * Hosts two ProtocolFragment pages in a NoScrollViewPager, switched by a two-segment SegmentView
 * titled user agreement and privacy policy. Each page gets its own "arg" type, so pages 0 and 1
 * match segments 0 and 1. Tapping a segment jumps to that page without animation, and tv_back
 * finishes the activity.
 */
package com.dallalor.zenratia.ui.protocol

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.core.base.BaseActivity
import com.dallalor.zenratia.R
import com.dallalor.zenratia.widget.NoScrollViewPager
import com.dallalor.zenratia.widget.SegmentView

class UserPrivateProtocolActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_user_private_protocol
    }

    override fun initData() {
        super.initData()
        findViewById<SegmentView>(R.id.segment_view).setSegmentText("用户协议", 0)
        findViewById<SegmentView>(R.id.segment_view).setSegmentText("隐私政策", 1)
        // Segment 0 is selected to match the pager's starting page 0.
        findViewById<SegmentView>(R.id.segment_view).setSelect(0)

        // The order of this list sets each page's index, which must stay in line with the segment
        // order above.
        val pagerList = ArrayList<Fragment>()
        pagerList.add(ProtocolFragment().apply {
            arguments = Bundle().apply {
                putString("arg", "7d01cd")
            }
        })
        pagerList.add(ProtocolFragment().apply {
            arguments = Bundle().apply {
                putString("arg", "75ebb2")
            }
        })

        val adapter = CommonFragmentPagerAdapter(pagerList, supportFragmentManager)
        findViewById<NoScrollViewPager>(R.id.view_pager).adapter = adapter
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            finish()
        }

        findViewById<SegmentView>(R.id.segment_view).setOnSegmentViewClickListener { _, index ->
            findViewById<NoScrollViewPager>(R.id.view_pager).setCurrentItem(index, false)
        }
    }
}
