package com.dallalor.zenratia.ui.paper

/**
 * 选项的数据
 */

class AnswerOptionBean(
    var serial: String, //A B C D
    var text: String?,
    var check: Boolean = false,     //是否选中
    var multiCheck: Boolean = false,  //多选的答案
    var result: Int? = null,   //1正确 -1错误
    var isCorrect: Boolean = false
)
