/*
 * Draws an activity badge over a cover image using one of three image views inflated from the
 * layout. setActivity first hides all three views. It then picks one by the activity's position
 * code, anchors it with RelativeLayout rules and loads the URL with a sizing mode suited to that
 * view. The corner badge is bounded by maxCoverSize and minCoverSize, which are fixed at
 * construction from the screen width.
 */
package com.dallalor.zenratia.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.dallalor.core.glide.ImageUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ActivityIconInfo

/**
 * 带活动图标的封面图
 */
class CoverImageView(context: Context, attrs: AttributeSet?) :
    RelativeLayout(context, attrs) {

    /**
     * This must run before the findViewById properties below, because Kotlin runs property
     * initializers and init blocks in source order; otherwise the lookups would find no children.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_cover_image, this)
    }

    val iv_corner_activity: ImageView = findViewById(R.id.iv_corner_activity)
    val iv_left_right: ImageView = findViewById(R.id.iv_left_right)
    val iv_top_bottom: ImageView = findViewById(R.id.iv_top_bottom)

    var maxCoverSize:Int = 0
    var minCoverSize:Int = 0

    init {
        // Example: a screenWidth of 1080 gives 1080 / 7.5 = 144 for the max and 1080 / 10.5 =
        // 102.86, truncated to 102, for the min.
        maxCoverSize = (HlsApp.instance.screenWidth / 7.5).toInt()
        minCoverSize = (HlsApp.instance.screenWidth / 10.5).toInt()
    }

    fun setActivity(activity: ActivityIconInfo?) {
        // Resets all three views so that nothing from an earlier call stays visible; an activity
        // that fails the check below leaves the cover bare.
        iv_corner_activity.visibility = View.GONE
        iv_left_right.visibility = View.GONE
        iv_top_bottom.visibility = View.GONE
        // Only type 1 with a positive position and a coverSrc starting with "http" is drawn; a
        // null activity or a null coverSrc fails. Positions above 8 pass the check but match no
        // branch, so nothing is shown.
        if (activity?.type == 1 && activity.position > 0 && activity.coverSrc?.startsWith("http") == true) {
            var layoutParams: RelativeLayout.LayoutParams?
            when (activity.position) {
                //角标
                1 -> {
                    // Positions 1 to 4 put the corner badge at top-left, bottom-left, top-right
                    // and bottom-right; 5 and 6 use the left or right strip, and 7 and 8 the top
                    // or bottom strip.
                    iv_corner_activity.visibility = View.VISIBLE
                    // The params persist across calls, so each branch removes the opposite-side
                    // rules before adding its own; aligning to both parent sides would stretch the
                    // view between them.
                    layoutParams = iv_corner_activity.layoutParams as? RelativeLayout.LayoutParams
                    layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                }
                2 -> {
                    iv_corner_activity.visibility = View.VISIBLE
                    layoutParams = iv_corner_activity.layoutParams as? RelativeLayout.LayoutParams
                    layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                    layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                }
                3 -> {
                    //角标
                    iv_corner_activity.visibility = View.VISIBLE
                    layoutParams = iv_corner_activity.layoutParams as? RelativeLayout.LayoutParams
                    layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                }
                4 -> {
                    iv_corner_activity.visibility = View.VISIBLE
                    layoutParams = iv_corner_activity.layoutParams as? RelativeLayout.LayoutParams
                    layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                    layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                }
                5 -> {
                    // Only the horizontal rule is switched here; position 6 mirrors this to the
                    // right edge.
                    iv_left_right.visibility = View.VISIBLE
                    layoutParams = iv_left_right.layoutParams as? RelativeLayout.LayoutParams
                    layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }
                6 -> {
                    iv_left_right.visibility = View.VISIBLE
                    layoutParams = iv_left_right.layoutParams as? RelativeLayout.LayoutParams
                    layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }
                7 -> {
                    iv_top_bottom.visibility = View.VISIBLE
                    layoutParams = iv_top_bottom.layoutParams as? RelativeLayout.LayoutParams
                    layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                }
                8 -> {
                    iv_top_bottom.visibility = View.VISIBLE
                    layoutParams = iv_top_bottom.layoutParams as? RelativeLayout.LayoutParams
                    layoutParams?.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                    layoutParams?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                }
            }
            // The target is found by visibility, because exactly one view was made visible above;
            // the corner badge fits between the two sizes, and the strips fit to height or width.
            if (iv_corner_activity.visibility == View.VISIBLE) {
                ImageUtil.loadImgFitToImageView(
                    context,
                    iv_corner_activity,
                    activity.coverSrc,
                    maxCoverSize,
                    minCoverSize
                )
            } else if (iv_left_right.visibility == View.VISIBLE) {
                ImageUtil.loadImgFitToHeight(
                    context,
                    iv_left_right,
                    activity.coverSrc
                )
            } else if (iv_top_bottom.visibility == View.VISIBLE) {
                ImageUtil.loadImgFitToWidth(
                    context,
                    iv_top_bottom,
                    activity.coverSrc
                )
            }
        }
    }
}
