/*
 * Shows two swipeable pages, a note list and a note-category page, and keeps a two-segment
 * selector in step with the pager. Both pages receive the activity's "arg" extra under the key
 * "arg1". The category page also gets a fixed type under "arg". A segment tap moves the pager, and
 * a finished swipe moves the segment highlight, so either control drives the other.
 */
package com.dallalor.zenratia.ui.note

import android.os.Bundle
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.core.base.BaseActivity
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.FragmentContainerActivity
import com.dallalor.zenratia.ui.entrance.ExerciseTypeFragment
import com.dallalor.zenratia.widget.SegmentView

class NoteGroupActivity : BaseActivity() {
    override fun initData() {
        super.initData()
        val fragmentList: MutableList<Fragment> = ArrayList()
        // NoteListFragment reads its course from "arg1". No "arg2" is put here, so that fragment's
        // station stays null.
        val noteListFragment =
            NoteListFragment().apply {
                arguments =
                    Bundle().apply {
                        putString("arg1", intent.getStringExtra("arg"))
                    }
            }
        fragmentList.add(noteListFragment)

        // The same course is passed under "arg1", and the paper-note type constant under "arg".
        val exerciseTypeFragment =
            ExerciseTypeFragment().apply {
                arguments =
                    Bundle().apply {
                        putString("arg", FragmentContainerActivity.TYPE_PAPER_NOTE)
                        putString("arg1", intent.getStringExtra("arg"))
                    }
            }
        fragmentList.add(exerciseTypeFragment)

        // Pages go into the pager in the order they were added to fragmentList, so segment index 0
        // maps to the note list and index 1 to the categories.
        val commonFragmentPagerAdapter = CommonFragmentPagerAdapter(fragmentList, supportFragmentManager)
        findViewById<ViewPager>(R.id.view_pager).adapter = commonFragmentPagerAdapter
        findViewById<SegmentView>(R.id.segment_view).setSegmentText("最新笔记", 0)
        findViewById<SegmentView>(R.id.segment_view).setSegmentText("笔记分类", 1)
        // This matches the pager's starting page of 0, so the highlight and the shown page agree
        // before any input.
        findViewById<SegmentView>(R.id.segment_view).select = 0
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
        // A tapped segment index is used directly as a page index and scrolled to with animation.
        findViewById<SegmentView>(R.id.segment_view).setOnSegmentViewClickListener { v, position ->
            findViewById<ViewPager>(R.id.view_pager).setCurrentItem(position, true)
        }
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Only a completed page change updates the highlight; scroll progress and scroll-state
            // callbacks are ignored.
            override fun onPageSelected(position: Int) {
                findViewById<SegmentView>(R.id.segment_view).select = position
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_two_segment_group
    }
}
