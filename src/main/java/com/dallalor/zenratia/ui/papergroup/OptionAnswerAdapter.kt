/*
 * Binds answer options to list rows, showing each option's serial, its text and at most one image
 * taken from HTML text. convert parses the text, hides whichever of the text or image view is
 * empty, then colours the text and serial badge by state: correct (only when showCorrect is set),
 * checked, or neither. The scratch fields imgs and sb are shared by all rows and reset at the
 * start of each bind.
 */
package com.dallalor.zenratia.ui.papergroup

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImageUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.paper.AnswerOptionBean
import com.dallalor.zenratia.util.TextImgUrlUtils

class OptionAnswerAdapter(var showCorrect: Boolean = false) : BaseQuickAdapter<AnswerOptionBean, BaseViewHolder>(R.layout.adapter_option_answer) {

    /**
     * Receives image urls from TextImgUrlUtils for the row being bound; it is cleared before
     * parsing so urls from an earlier row never carry over.
     */
    val imgs = ArrayList<String>()
    val sb = StringBuilder()
    /**
     * Pixel bounds handed to the image loader for sizing the option image.
     */
    var maxWidth = UIUtil.dp2px(HlsApp.instance, 200f)
    var minSize = UIUtil.dp2px(HlsApp.instance, 50f)

    override fun convert(holder: BaseViewHolder, item: AnswerOptionBean) {

        val tvOption = holder.getView<TextView>(R.id.tv_answer_option)
        val ivOption = holder.getView<ImageView>(R.id.iv_answer_option)
        val tvSerial = holder.getView<TextView>(R.id.tv_serial)

        sb.setLength(0)
        sb.append(item.serial)
        tvSerial.text = sb.toString()

        imgs.clear()
        var text = item.text
        if (StringUtil.isEmpty(text)) text = ""
        // Split HTML option text into plain text and image urls
        if (text!!.contains("<") && (text.contains("img") || text.contains("IMG"))) {
            text = TextImgUrlUtils.getTextAndImgsByHtml(item.text, imgs)
            // When the HTML held no usable image, the raw text is shown unchanged rather than the
            // parsed result.
            if (imgs.isEmpty()) text = item.text
        }

        val hasImage = imgs.isNotEmpty()
        if (!StringUtil.isEmpty(text)) {
            tvOption.visibility = View.VISIBLE
            tvOption.text = text
        } else {
            tvOption.visibility = View.GONE
        }
        if (hasImage) {
            ivOption.visibility = View.VISIBLE
            // Only the first image url is displayed; any further ones are ignored.
            ImageUtil.loadImgFitToImageView(context, ivOption, imgs[0], maxWidth, minSize)
        } else {
            ivOption.visibility = View.GONE
        }


        // Correct highlighting wins over the user's check, so a checked correct option shows as
        // correct once showCorrect is true.
        if (item.isCorrect && showCorrect) {
            tvOption.setTextColor(context.resources.getColor(R.color.paper_correct))
            // The literal is opaque white as a Long, so toInt is needed for the Int color
            // argument.
            tvSerial.setTextColor(0xffffffff.toInt())
            tvSerial.setBackgroundResource(R.drawable.circle_answer_correct)
        } else {
            if (item.check) {
                tvOption.setTextColor(HlsApp.mainColor)
                tvSerial.setTextColor(0xffffffff.toInt())
                tvSerial.setBackgroundResource(R.drawable.circle_answer_done)
            } else {
                tvOption.setTextColor(context.resources.getColor(R.color.real_gray3))
                tvSerial.setTextColor(context.resources.getColor(R.color.real_gray3))
                tvSerial.setBackgroundResource(R.drawable.circle_answer_unknown)
            }
        }


    }
}
