/*
 * Shows a payment-success screen whose submit button opens MainGroupActivity at its home index.
 */
package com.dallalor.zenratia.ui.order

import android.view.View
import com.dallalor.core.base.BaseActivity
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.main.MainGroupActivity
import kotlinx.android.synthetic.main.activity_pay_success.*

class PaySuccessActivity:BaseActivity(),View.OnClickListener{
    override fun getLayoutResId(): Int {
       return R.layout.activity_pay_success
    }

    override fun initData() {
        super.initData()
    }

    override fun bindEvent() {
        tv_submit.setOnClickListener(this)
    }

    // bindEvent registers this listener only on tv_submit, so other ids fall into the empty
    // branch.
    override fun onClick(v: View) {
          when(v.id){
              R.id.tv_submit->{
                  MainGroupActivity.start(mThis,MainGroupActivity.INDEX_HOME)
              }
              else->{

              }
          }
    }
}
