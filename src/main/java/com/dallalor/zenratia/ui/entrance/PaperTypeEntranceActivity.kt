/*
 * Offers five question-type entries and, on a tap, opens PaperGroupActivity, then closes itself.
 * It passes a PaperMainBean with paper type "type", the saved course and location ids, and an
 * exerciseType from 1 to 5 that matches the tapped view.
 */
package com.dallalor.zenratia.ui.entrance

import android.view.View
import com.dallalor.core.base.BaseActivity
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.papergroup.PaperGroupActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import kotlinx.android.synthetic.main.activity_paper_type_entrance.*

class PaperTypeEntranceActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutResId(): Int {
        return R.layout.activity_paper_type_entrance
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_single_check.setOnClickListener(this)
        tv_multi_check.setOnClickListener(this)
        tv_judge.setOnClickListener(this)
        tv_subjective_1.setOnClickListener(this)
        tv_subjective_2.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val bean = PaperMainBean()
        bean.paperType = "type"
        bean.course = SharePreferencesUtil.getString("course_id")
        bean.province = SharePreferencesUtil.getString("location_id")
        when(v?.id){
            com.zenratia.epaper.R.id.tv_single_check -> bean.exerciseType = 1
            com.zenratia.epaper.R.id.tv_multi_check -> bean.exerciseType = 2
            com.zenratia.epaper.R.id.tv_judge -> bean.exerciseType = 3
            com.zenratia.epaper.R.id.tv_subjective_1 -> bean.exerciseType = 4
            com.zenratia.epaper.R.id.tv_subjective_2 -> bean.exerciseType = 5
        }
        // A view outside the five leaves exerciseType at its initial value, so nothing opens
        // unless it is above zero. finish() then drops this screen from the back stack.
        if(bean.exerciseType > 0){
            PaperGroupActivity.start(mThis, bean)
            finish()
        }
    }

}
