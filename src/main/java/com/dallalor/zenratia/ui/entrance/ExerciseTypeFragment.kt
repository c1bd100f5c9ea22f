/*
 * Shows five practice-mode entries, each labelled with a question count fetched through
 * PaperExViewModel, and opens FragmentContainerActivity for the tapped mode. initData asks the
 * view model for station statistics using the "arg" and "arg1" arguments plus the saved location
 * id. bindEvent observes the result, stores it in statisticsArr and rebuilds the labels with
 * fillData. A tap maps the view to a station key and, for the paper note, collect and
 * wrong-exercise types, passes arg, arg1 and that key on.
 */
package com.dallalor.zenratia.ui.entrance

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseFragment
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.StationStatisticsBean
import com.dallalor.zenratia.ui.FragmentContainerActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PaperExViewModel
import kotlinx.android.synthetic.main.fragment_exercise_type.*

class ExerciseTypeFragment : BaseFragment(), View.OnClickListener {
    // Holds the latest statistics from the view model and stays null until the first result
    // arrives, which makes every count 0.
    var statisticsArr: ArrayList<StationStatisticsBean>? = null

    private val paperExViewModel: PaperExViewModel by lazy {
        ViewModelProvider(this).get(PaperExViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_exercise_type
    }


    override fun initData() {
        super.initData()
        // Both the "arg" and "arg1" arguments must be set, because the casts to String fail on
        // null.
        paperExViewModel.getStationStatistics(
            arguments?.getString("arg") as String,
            SharePreferencesUtil.getString("location_id"),
            arguments?.getString("arg1") as String
        )
    }

    override fun bindEvent() {
        tv_ex_random.setOnClickListener(this)
        tv_ex_type.setOnClickListener(this)
        tv_ex_knowledge.setOnClickListener(this)
        tv_ex_mock.setOnClickListener(this)
        tv_ex_past.setOnClickListener(this)
        paperExViewModel.stationStatisticsLiveData.observe(this, Observer {
            statisticsArr = it
            fillData()
        })
    }

    fun fillData() {
        // The shared builder is cleared before each label, giving text such as "<name> (12)" for a
        // count of 12.
        sb.setLength(0)
        tv_ex_random.text = sb.append("随机练习").append(" (").append(getCount("random")).append(")").toString()
        sb.setLength(0)
        tv_ex_type.text = sb.append("题型练习").append(" (").append(getCount("type")).append(")").toString()
        sb.setLength(0)
        tv_ex_knowledge.text = sb.append("章节训练").append(" (").append(getCount("knowledge")).append(")").toString()
        sb.setLength(0)
        tv_ex_mock.text = sb.append("模拟测验").append(" (").append(getCount("test")).append(")").toString()
        sb.setLength(0)
        tv_ex_past.text = sb.append("历年真题").append(" (").append(getCount("past")).append(")").toString()
    }

    fun getCount(station: String): Int {
        var count = 0
        if (statisticsArr != null) {
            // If several beans share the station, the last one's count wins.
            for (bean in statisticsArr!!) {
                if (bean.station == station) {
                    count = bean.count
                }
            }
        }
        return count
    }

    override fun onClick(v: View) {
        val station = when(v.id){
            com.zenratia.epaper.R.id.tv_ex_random -> "random"
            com.zenratia.epaper.R.id.tv_ex_type -> "type"
            com.zenratia.epaper.R.id.tv_ex_knowledge -> "knowledge"
            com.zenratia.epaper.R.id.tv_ex_mock -> "test"
            com.zenratia.epaper.R.id.tv_ex_past -> "past"
            else -> null
        }
        // Any other "arg" value makes the tap open nothing.
        when(arguments?.getString("arg")){
            FragmentContainerActivity.TYPE_PAPER_NOTE, FragmentContainerActivity.TYPE_PAPER_COLLECT, FragmentContainerActivity.TYPE_PAPER_WRONGEX ->{
                val intent = Intent(requireContext(), FragmentContainerActivity::class.java)
                intent.putExtra("arg", arguments?.getString("arg"))
                intent.putExtra("arg1", arguments?.getString("arg1"))
                // This is null when the tapped view is not one of the five entries.
                intent.putExtra("arg2", station)
                startActivity(intent)
            }
        }
    }

    val sb = StringBuilder()
}
