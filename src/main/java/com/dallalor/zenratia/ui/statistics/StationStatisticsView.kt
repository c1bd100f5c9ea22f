/*
 * Compound view for one station row. Both constructors inflate layout_daily_station_statistics
 * into the view itself, so setData can find its text views right after construction.
 */
package com.dallalor.zenratia.ui.statistics

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.dallalor.core.util.StringUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.StatisticsBean

class StationStatisticsView : FrameLayout {
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    @SuppressLint("SetTextI18n")
    fun setData(data: StatisticsBean){
        findViewById<TextView>(R.id.tv_station_name).text=data.name
        findViewById<TextView>(R.id.tv_count).text=data.questionNum.toString()
        findViewById<TextView>(R.id.tv_correct_count).text=data.rightNum.toString()
        // The rate is set only for a positive questionNum, which avoids a divide by zero;
        // otherwise tv_correct_rate keeps whatever text it already has. For example, 3 right out
        // of 4 gives 75.0 before formatting.
        if (data.questionNum > 0) {
            val ratio = StringUtil.formatTwoDecimal(data.rightNum.times(100.0) / data.questionNum)
            findViewById<TextView>(R.id.tv_correct_rate).text = "$ratio%"
        }
    }

    private fun init(context: Context) {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.layout_daily_station_statistics, this)
    }
}
