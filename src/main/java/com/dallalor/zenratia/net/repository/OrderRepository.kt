/*
 * Exposes the order-related calls of RetrofitManager.orderService as suspend functions for
 * coroutine callers. Each method switches to Dispatchers.IO, makes one service call and returns
 * its ResponseData unchanged, so the caller reads the response codes and data itself. The class
 * keeps no state of its own, and callers share the single instance held in the companion object.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.CoursePayBean
import com.dallalor.zenratia.bean.CoursePriceBean
import com.dallalor.zenratia.bean.OrderItemBean
import com.dallalor.zenratia.bean.ReqCoursePayBean
import com.dallalor.zenratia.bean.ReqCreateOrderBean
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.bean.WxPayBean
import com.dallalor.zenratia.net.ResponseData
import com.dallalor.zenratia.net.RetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OrderRepository {
    suspend fun getCoursePayInfo(params: ReqCoursePayBean): ResponseData<CoursePayBean> {
        // withContext suspends the caller until the request finishes on an IO thread; with no
        // try/catch here, an exception from the service call reaches the caller.
        return withContext(Dispatchers.IO) {
            RetrofitManager.orderService.getCoursePayInfo(params)
        }
    }

    /**
     * The map-based methods pass their params to the service exactly as given, with no checks on
     * keys or values.
     */
    suspend fun getAlipayInfo(params: Map<String, String>): ResponseData<String> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.orderService.getAlipayInfo(params)
        }
    }

    suspend fun getWxPayInfo(params: Map<String, String>): ResponseData<WxPayBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.orderService.getWxPayInfo(params)
        }
    }

    suspend fun repayByScore(params: Map<String, String>): ResponseData<Any?> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.orderService.repayByScore(params)
        }
    }

    /**
     * The three createOrderBy methods take the same ReqCreateOrderBean and differ only in the
     * service call and result type: WxPayBean for WeChat, a String for Alipay, and an untyped
     * result for score.
     */
    suspend fun createOrderByWeChat(params: ReqCreateOrderBean): ResponseData<WxPayBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.orderService.createOrderByWeChat(params)
        }
    }

    suspend fun createOrderByAlipay(params: ReqCreateOrderBean): ResponseData<String> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.orderService.createOrderByAlipay(params)
        }
    }

    suspend fun createOrderByScore(params: ReqCreateOrderBean): ResponseData<Any?> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.orderService.createOrderByScore(params)
        }
    }

    suspend fun getOrderList(params: Map<String, String>): ResponseData<ResponsePageList<OrderItemBean>> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.orderService.getOrderList(params)
        }
    }

    suspend fun cancelOrder(params: Map<String, String>): ResponseData<Any?> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.orderService.cancelOrder(params)
        }
    }

    suspend fun getCoursePrice(): ResponseData<CoursePriceBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.orderService.getCoursePrice()
        }
    }

    suspend fun getUnPayOrderNumber(): ResponseData<Int> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.orderService.getUnPayOrderNumber()
        }
    }

    companion object {
        /**
         * Created once, when the companion object is first used; the constructor stays public, so
         * other instances can still be made.
         */
        val instance = OrderRepository()
    }
}
