/*
 * Static screen where BaseActivity inflates activity_office_info, and this class adds no other
 * behaviour.
 */
package com.dallalor.zenratia.ui.protocol

import com.dallalor.core.base.BaseActivity
import com.dallalor.zenratia.R

class OfficeInfoActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_office_info
    }
}
