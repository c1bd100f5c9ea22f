/*
 * A tab item with an icon above a label, both built in code from styled attributes, that swaps
 * icon and text color between the selected and unselected states. The constructor reads every
 * attribute once into fields. onFinishInflate then creates the TipImageView and TextView, so
 * setChecked works only after inflation, because both children are lateinit. mImg is public so
 * callers can reach the tip image.
 */
package com.dallalor.zenratia.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.dallalor.core.view.TipImageView
import com.dallalor.zenratia.R

class TabButton : LinearLayout {
    lateinit var mImg: TipImageView
    private lateinit var mText: TextView

    private lateinit var mContext: Context

    private val mScale: Float
    private val mSelectedIcon: Int
    private val mUnSelectedIcon: Int
    private val mTip: String?
    private val mIconSize: Int
    private val mTextSize: Int

    private val mTextColor: Int
    private val mTextSelectedColor: Int

    private var mChecked: Boolean

    constructor(context: Context) : this(context, null)


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mContext = context
        // Screen density, used only by dp2px.
        mScale = context.resources.displayMetrics.density

        // Values are read from the TabButton styleable; the array must be recycled once the fields
        // are filled, as done below.
        val a = context.obtainStyledAttributes(attrs, R.styleable.TabButton)

        //选中和未选中时的图标
        mSelectedIcon = a.getResourceId(R.styleable.TabButton_at_selected_icon, 0)
        mUnSelectedIcon = a.getResourceId(R.styleable.TabButton_at_un_selected_icon, 0)

        //默认name
        mTip = a.getString(R.styleable.TabButton_at_default_tip)

        //图标宽高
        mIconSize = a.getDimension(R.styleable.TabButton_at_icon_size, 0f).toInt()

        //文字大小、颜色、默认状态：选中、未选择
        mTextSize = a.getDimension(R.styleable.TabButton_at_text_size, 0f).toInt()
        mTextColor = a.getColor(R.styleable.TabButton_at_text_color, Color.BLACK)
        mTextSelectedColor = a.getColor(R.styleable.TabButton_at_text_selected_color, Color.BLACK)
        mChecked = a.getBoolean(R.styleable.TabButton_at_default_selected, false)

        a.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        orientation = VERTICAL
        gravity = Gravity.CENTER


        // 动态创建内部ImageView,先设置图标大小再设置其他
        mImg = TipImageView(mContext)
        val lp: LayoutParams
        // With a size set, the icon is a fixed square of that many pixels; otherwise it wraps its
        // drawable with 4 dp padding on every side.
        if (mIconSize > 0) {
            lp = LayoutParams(mIconSize, mIconSize)
        } else {
            val padding = dp2px(4)
            mImg.setPadding(padding, padding, padding, padding)
            lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }
        lp.setMargins(0, dp2px(1), 0, 0)
        mImg.layoutParams = lp

        if (mChecked)
            mImg.setImageResource(mSelectedIcon)
        else
            mImg.setImageResource(mUnSelectedIcon)

        // 动态创建内部TextView
        mText = TextView(mContext)
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.setMargins(0, dp2px(1), 0, 0)
        mText.layoutParams = params

        // 初始化 mText 的文本、大小、颜色
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize.toFloat())
        mText.text = mTip
        mText.setTextColor(if (mChecked) mTextSelectedColor else mTextColor)

        // 添加子view
        addView(mImg)
        addView(mText)
    }


    fun setChecked(isChecked: Boolean) {
        mChecked = isChecked
        if (mChecked) {
            mImg.setImageResource(mSelectedIcon)
            mText.setTextColor(mTextSelectedColor)
        } else {
            mImg.setImageResource(mUnSelectedIcon)
            mText.setTextColor(mTextColor)
        }
    }


    private fun dp2px(dpVal: Int): Int {
        // Rounds to the nearest pixel, e.g. density 2.75 and 4 dp give 11.0 + 0.5, which truncates
        // to 11.
        return (mScale * dpVal + 0.5f).toInt()
    }
}
