/*
 * Shows two pages in a ViewPager under a two-part segment control: the latest collected exercises
 * and the collection categories. Both fragments receive the activity's "arg" extra as their
 * "arg1". The second fragment also gets TYPE_PAPER_COLLECT as its own "arg". A segment click moves
 * the pager, and a page change reselects the matching segment, so the two stay in step whether the
 * user taps or swipes.
 */
package com.dallalor.zenratia.ui.collect

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.core.base.BaseActivity
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.FragmentContainerActivity
import com.dallalor.zenratia.ui.entrance.ExerciseTypeFragment
import kotlinx.android.synthetic.main.activity_two_segment_group.*

class CollectGroupActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_two_segment_group
    }

    override fun initData() {
        super.initData()
        val fragments = ArrayList<Fragment>()
        var fragment: Fragment = CollectListFragment()
        var bundle = Bundle()
        // No "arg2" is put here, so CollectListFragment reads a null station.
        bundle.putString("arg1", intent.getStringExtra("arg"))
        fragment.arguments = bundle
        fragments.add(fragment)
        fragment = ExerciseTypeFragment()
        bundle = Bundle()
        // The second page is told apart by TYPE_PAPER_COLLECT under "arg", while the course value
        // sits under "arg1" as on the first page.
        bundle.putString("arg", FragmentContainerActivity.TYPE_PAPER_COLLECT)
        bundle.putString("arg1", intent.getStringExtra("arg"))
        fragment.arguments = bundle
        fragments.add(fragment)
        view_pager.adapter = CommonFragmentPagerAdapter(fragments, supportFragmentManager)
        // Segment indices 0 and 1 match the order in which the fragments were added to the list.
        segment_view.setSegmentText("最新收藏", 0)
        segment_view.setSegmentText("收藏分类", 1)
        segment_view.setSelect(0)
    }


    override fun bindEvent() {
        super.bindEvent()
        tv_back.setOnClickListener { finish() }
        segment_view.setOnSegmentViewClickListener { v, position ->
            view_pager.setCurrentItem(position, true)
        }
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // After a segment click this selects the segment that was already chosen; after a
            // swipe it moves the highlight.
            override fun onPageSelected(position: Int) {
                segment_view.setSelect(position)
            }
        })
    }
}
