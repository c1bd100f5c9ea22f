/*
 * Mutable row model for PlanCourseAdapter, where a num of zero or less is shown as unset.
 */
package com.dallalor.zenratia.ui.plan

data class PlanCourseBean(
    var id: String = "",
    var name: String = "",
    var num: Int = 0,
    var checked: Boolean = false
)
