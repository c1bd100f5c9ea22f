/*
 * Binds each PaperNoteBean to a row that shows "title-body", the note text and a row of square
 * thumbnails. The thumbnail size is computed once from the screen width, so four images and five
 * margins fill one row. Each thumbnail's tag holds its image string. The adapter itself is the
 * click listener for all thumbnails, and a tap opens ImagePagerActivity with just that one image.
 */
package com.dallalor.zenratia.ui.note

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PaperNoteBean
import com.dallalor.zenratia.ui.common.ImagePagerActivity

class PaperNoteAdapter : BaseQuickAdapter<PaperNoteBean, BaseViewHolder>(R.layout.adapter_paper_note), View.OnClickListener {
    /**
     * This builder is reused for every binding and cleared at the start of each convert call.
     */
    val sb = StringBuilder()
    val mThis = this
    val imgSize: Int
    /**
     * This one LayoutParams instance is set on every thumbnail the adapter creates.
     */
    val imgParams: LinearLayout.LayoutParams

    init {
        val marginSize = HlsApp.instance.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        // Example: with a 1080 px screen and a 32 px margin, (1080 - 160) / 4 = 230 px. Four
        // images with left margins take 1048 px, which leaves 32 px on the right.
        imgSize = (HlsApp.instance.screenWidth - marginSize * 5) / 4
        imgParams = LinearLayout.LayoutParams(imgSize, imgSize)
        imgParams.leftMargin = marginSize
    }

    override fun convert(holder: BaseViewHolder, item: PaperNoteBean) {
        val itemView = holder.itemView
        sb.setLength(0)
        sb.append(item.title).append("-").append(item.body)
        itemView.findViewById<TextView>(R.id.tv_paper_name).text = sb.toString()

        itemView.findViewById<TextView>(R.id.tv_note).text = item.content
        // With no images, both the image RecyclerView and the thumbnail container are hidden. This
        // adapter only ever hides rv_note_img and never fills it.
        if (item.img == null || item.img.isEmpty()) {
            itemView.findViewById<RecyclerView>(R.id.rv_note_img).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.ll_img_container).visibility = View.GONE
        } else {
            itemView.findViewById<LinearLayout>(R.id.ll_img_container).visibility = View.VISIBLE
            val context = itemView.context
            // Row views are recycled, so thumbnails from a previously bound item are removed
            // before new ones are added.
            itemView.findViewById<LinearLayout>(R.id.ll_img_container).removeAllViews()
            for (s in item.img) {
                val imageView = ImageView(context)
                imageView.layoutParams = imgParams
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                // The image string is kept on the view so onClick can find the image without
                // knowing the row position.
                imageView.tag = s
                ImgLoader.displayWithPlaceholder(itemView.context, s, imageView, R.drawable.default_square_img)

                itemView.findViewById<LinearLayout>(R.id.ll_img_container).addView(imageView)
                imageView.setOnClickListener(mThis)
            }
        }
    }

    override fun onClick(v: View) {
        // The tag is always a String, set during binding. The viewer opens at index 0 of a
        // one-item list holding only the tapped image.
        val path: String = v.tag as String
        val imgList = ArrayList<String>()
        imgList.add(path)
        ImagePagerActivity.showActivity(context, imgList, 0, true)
    }
}
