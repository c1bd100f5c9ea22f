/*
 * Shows a first-run guide of three full-screen images in a ViewPager. The last image is the exit:
 * tapping it opens area selection when no location has been saved, or the main screen when one
 * has, and then finishes this screen. Back asks for confirmation before closing, and the
 * page-change callbacks do nothing.
 */
package com.dallalor.zenratia.ui.guide

import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.dallalor.core.adapter.CommonViewPageAdapter
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.StringUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.launch.AreaSelectActivity
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import kotlinx.android.synthetic.main.activity_new_user_guide.*

class NewUserGuideActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    // Drawable ids in display order; initViews makes one page per id.
    val imgs = ArrayList<Int>()
    val views = ArrayList<View>()

    override fun initData() {
        super.initData()
        // initImages has to run first because initViews builds the pages from imgs, and
        // views.last() would throw on an empty list.
        initImages()
        initViews()
        view_pager.adapter = CommonViewPageAdapter(views)
        view_pager.addOnPageChangeListener(this)
    }

    private fun initImages() {
        imgs.add(R.drawable.guide_01)
        imgs.add(R.drawable.guide_02)
        imgs.add(R.drawable.guide_03)
    }

    private fun initViews() {
        for (imgRes in imgs) {
            val imageView = ImageView(mThis)
            // FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.setImageResource(imgRes)
            views.add(imageView)
        }

        //最后一个图片点击后进入主页面或者区域选择页面
        views.last().setOnClickListener {
            val location = SharePreferencesUtil.getString("location")
            // An empty saved location means no area has been chosen yet, so the user picks one
            // before reaching the main screen.
            if (StringUtil.isEmpty(location)) {
                startActivity(Intent(this, AreaSelectActivity::class.java))
            } else {
                startActivity(Intent(this, MainGroupActivity::class.java))
            }
            // Finishing keeps the guide off the back stack once the user moves on.
            finish()
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onBackPressed() {
        IDialog.getInstance().showChooseDialog(mThis, null, "确定退出软件？",
            true) { position ->
            if (-1 == position) {
                finish()
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_new_user_guide
    }
}
