/*
 * Hosts a two-page pager of wrong-exercise views, a latest-wrong list and a categorized view,
 * switched by a two-segment control. The incoming "arg" extra is passed to both pages as "arg1".
 * The second page also gets the paper wrong-exercise type as "arg". Segment taps move the pager,
 * and page selections move the segment highlight back, so the two stay in step.
 */
package com.dallalor.zenratia.ui.wrongex

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.core.base.BaseActivity
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.FragmentContainerActivity
import com.dallalor.zenratia.ui.entrance.ExerciseTypeFragment
import com.dallalor.zenratia.widget.SegmentView
import kotlinx.android.synthetic.main.activity_two_segment_group.*

class WrongExGroupActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_two_segment_group
    }

    override fun initData() {
        super.initData()
        // The order of this list sets each page's index: 0 is the list fragment and 1 is the type
        // fragment, matching segment labels 0 and 1.
        val list = ArrayList<Fragment>()
        WrongExListFragment().apply {
            val bundle = Bundle()
            bundle.putString("arg1", intent.getStringExtra("arg"))
            arguments = bundle
            list.add(this)
        }
        ExerciseTypeFragment().apply {
            val bundle = Bundle()
            bundle.putString("arg", FragmentContainerActivity.TYPE_PAPER_WRONGEX)
            bundle.putString("arg1", intent.getStringExtra("arg"))
            arguments = bundle
            list.add(this)
        }
        val adapter = CommonFragmentPagerAdapter(list, supportFragmentManager)
        view_pager.adapter = adapter
        segment_view.setSegmentText("最新错题",0)
        segment_view.setSegmentText("错题分类",1)
        segment_view.setSelect(0)
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_back.setOnClickListener { finish() }
        segment_view.setOnSegmentViewClickListener { view, position ->
            view_pager.setCurrentItem(position, true)
        }
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Copies swipes onto the segment control so its highlight follows the page shown.
            override fun onPageSelected(position: Int) {
                segment_view.setSelect(position)
            }

        })
    }

}
