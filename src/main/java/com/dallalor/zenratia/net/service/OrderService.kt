/*
 * Declares the order and payment calls as suspend Retrofit methods; each posts to a path relative
 * to the base URL, and its JSON reply is parsed by the Gson converter into ResponseData of the
 * declared type.
 */
package com.dallalor.zenratia.net.service

import com.dallalor.zenratia.bean.CoursePayBean
import com.dallalor.zenratia.bean.CoursePriceBean
import com.dallalor.zenratia.bean.OrderItemBean
import com.dallalor.zenratia.bean.ReqCoursePayBean
import com.dallalor.zenratia.bean.ReqCreateOrderBean
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.bean.WxPayBean
import com.dallalor.zenratia.net.ResponseData
import retrofit2.http.Body
import retrofit2.http.POST

interface OrderService {
    /**
     * 获取未支付的订单数量
     */
    @POST("api/subscription/unpaid")
    suspend fun getUnPayOrderNumber(): ResponseData<Int>

    /**
     * 获取课程价格
     */
    @POST("api/subscription/price")
    suspend fun getCoursePrice(): ResponseData<CoursePriceBean>

    /**
     * 获取订单列表
     */
    @POST("api/subscription/order")
    suspend fun getOrderList(@Body map: Map<String, String>): ResponseData<ResponsePageList<OrderItemBean>>

    /**
     * 获取订单个人信息
     */
    @POST("api/subscription")
    suspend fun getCoursePayInfo(@Body bean: ReqCoursePayBean): ResponseData<CoursePayBean>

    /**
     * 微信创建订单
     */
    @POST("api/subscription/createOrder")
    suspend fun createOrderByWeChat(@Body bean: ReqCreateOrderBean): ResponseData<WxPayBean>

    /**
     * 支付宝创建订单
     */
    @POST("api/subscription/createOrder")
    suspend fun createOrderByAlipay(@Body bean: ReqCreateOrderBean): ResponseData<String>

    /**
     * 取消订单
     */
    @POST("api/subscription/deleteOrder")
    suspend fun cancelOrder(@Body map: Map<String, String>): ResponseData<Any?>

    /**
     * 微信重新创建订单
     */
    @POST("api/subscription/repay")
    suspend fun getWxPayInfo(@Body map: Map<String, String>): ResponseData<WxPayBean>

    /**
     *  支付宝重新创建订单
     */
    @POST("api/subscription/repay")
    suspend fun getAlipayInfo(@Body map: Map<String, String>): ResponseData<String>

    /**
     * 积分创建订单
     */
    @POST("api/subscription/createOrder")
    suspend fun createOrderByScore(@Body bean: ReqCreateOrderBean): ResponseData<Any?>

    /**
     * 积分重新创建订单
     */
    @POST("api/subscription/repay")
    suspend fun repayByScore(@Body map: Map<String, String>): ResponseData<Any?>
}
