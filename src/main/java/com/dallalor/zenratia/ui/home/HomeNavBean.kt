package com.dallalor.zenratia.ui.home

/**
 * 试题类型导航
 */
data class HomeNavBean(val imgRes :Int, val name : String)
