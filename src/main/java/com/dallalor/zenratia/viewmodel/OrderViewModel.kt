/*
 * Runs the order and course-price repository calls in coroutines and turns each response into a
 * LiveData update. Every public method builds its request, launches it through safeLaunch on
 * viewModelScope, and on success posts the response data to its own LiveData. On a non-success
 * response, most methods show the server message in a toast and post a tag string to
 * errorLiveData. The setOnError handler posts the same tag without a toast. Order cancellation is
 * reported through EventBus instead of LiveData.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.data.CoreConstants
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.CoursePayBean
import com.dallalor.zenratia.bean.CoursePriceBean
import com.dallalor.zenratia.bean.OrderItemBean
import com.dallalor.zenratia.bean.ReqCoursePayBean
import com.dallalor.zenratia.bean.ReqCoursePriceBean
import com.dallalor.zenratia.bean.ReqCreateOrderBean
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.bean.WxPayBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.OrderRepository
import com.dallalor.zenratia.net.safeLaunch
import org.greenrobot.eventbus.EventBus

class OrderViewModel : BaseViewModel() {

    /**
     * Shared repository instance; every network call in this class goes through it.
     */
    val orderRepository: OrderRepository = OrderRepository.instance

    /**
     * Carries a tag naming the operation that failed, such as "createOrder", so one observer can
     * tell which request to recover from. The server message itself only appears in the toast.
     */
    val errorLiveData by lazy {
        MutableLiveData<String>()
    }

    /**
     * Each LiveData here is built on first access through lazy. Results are assigned with value,
     * so a newer result replaces an older one rather than queueing behind it.
     */
    val alipayInfoLiveData by lazy {
        MutableLiveData<String>()
    }

    val hbfqInfoLiveData by lazy {
        MutableLiveData<String>()
    }

    //拉起微信支付
    val wxPayInfoLiveData by lazy {
        MutableLiveData<WxPayBean>()
    }


    /**
     * Filled by createOrder for a new order. It is kept separate from wxPayInfoLiveData, which
     * getWxPayInfoByOrder fills for an existing order.
     */
    val createOrderByWxLiveData by lazy {
        MutableLiveData<WxPayBean>()
    }

    val createOrderByAlipayLiveData by lazy {
        MutableLiveData<String>()
    }

    /**
     * Typed Any because createOrder posts whatever data the score call returns.
     */
    val createOrderByScoreLiveData by lazy {
        MutableLiveData<Any>()
    }

    val orderListLiveData by lazy {
        MutableLiveData<ResponsePageList<OrderItemBean>>()
    }

    val coursePriceLiveData by lazy {
        MutableLiveData<CoursePriceBean>()
    }

    val coursePayInfoLiveData by lazy {
        MutableLiveData<CoursePayBean>()
    }

    /**
     * Receives the order ID string, not response data, when repayByScore succeeds.
     */
    val repayByScoreLiveData by lazy {
        MutableLiveData<Any>()
    }

    val unPayOrderNumLiveData by lazy {
        MutableLiveData<Int>()
    }

    /**
     * 支付宝支付-拉起支付宝
     */
    fun getAlipayInfoByOrder(orderID: String) {
        // The params map is built before launching and captured by the block, so the coroutine
        // sends exactly this map.
        val params = NetPkgUtil.generateMap(true, true)
        params["orderID"] = orderID
        // payType is sent as the literal "支付宝". The same literals also select the branch in
        // createOrder.
        params["payType"] = "支付宝"
        params["trade_type"] = "APP"
        viewModelScope.safeLaunch {
            setBlock {
                val data = orderRepository.getAlipayInfo(params)
                // A non-success response still returns normally rather than failing, so the error
                // tag must be posted here as well as in setOnError.
                if (data.isSuccess()) {
                    alipayInfoLiveData.value = data.data
                } else {
                    ToastUtil.showToastShort(data.msg)
                    errorLiveData.value = "getAlipayInfo"
                }
            }
            setOnError {
                errorLiveData.value = "getAlipayInfo"
            }
        }
    }

    /**
     * 微信支付-拉起微信支付
     */
    fun getWxPayInfoByOrder(orderID: String) {
        val params = NetPkgUtil.generateMap(true, true)
        params["orderID"] = orderID
        params["payType"] = "微信"
        params["trade_type"] = "APP"
        // Same flow as getAlipayInfoByOrder, but the success data is a WxPayBean posted to
        // wxPayInfoLiveData.
        viewModelScope.safeLaunch {
            setBlock {
                val data = orderRepository.getWxPayInfo(params)
                if (data.isSuccess()) {
                    wxPayInfoLiveData.value = data.data
                } else {
                    ToastUtil.showToastShort(data.msg)
                    errorLiveData.value = "getWxPayInfo"
                }
            }
            setOnError {
                errorLiveData.value = "getWxPayInfo"
            }
        }
    }

    /**
     * 根据订单Id重新支付积分
     */
    fun repayByScore(orderID: String) {
        val params = NetPkgUtil.generateMap(true, true)
        params["orderID"] = orderID
        params["payType"] = "积分"
        viewModelScope.safeLaunch {
            setBlock {
                val data = orderRepository.repayByScore(params)
                if (data.isSuccess()) {
                    // Posting orderID tells the observer which order was repaid, since the
                    // response data is not used.
                    repayByScoreLiveData.value = orderID
                } else {
                    ToastUtil.showToastShort(data.msg)
                    errorLiveData.value = "getWxPayInfo"
                }
            }
            setOnError {
                errorLiveData.value = "getWxPayInfo"
            }
        }
    }


    /**
     * 新建订单
     */
    fun createOrder(params: ReqCreateOrderBean) {
        viewModelScope.safeLaunch {
            setBlock {
                // The branch is chosen by exact string match on payType. Any other value matches
                // no branch, so nothing is posted to any LiveData and no error is reported.
                when (params.payType) {
                    "微信" -> {
                        val data = orderRepository.createOrderByWeChat(params)
                        if (data.isSuccess()) {
                            createOrderByWxLiveData.value = data.data
                        } else {
                            ToastUtil.showToastShort(data.msg)
                            errorLiveData.value = "createOrder"
                        }
                    }
                    "支付宝" -> {
                        val data = orderRepository.createOrderByAlipay(params)
                        if (data.isSuccess()) {
                            createOrderByAlipayLiveData.value = data.data
                        } else {
                            ToastUtil.showToastShort(data.msg)
                            errorLiveData.value = "createOrder"
                        }
                    }
                    "积分" -> {
                        val data = orderRepository.createOrderByScore(params)
                        if (data.isSuccess()) {
                            createOrderByScoreLiveData.value = data.data
                        } else {
                            ToastUtil.showToastShort(data.msg)
                            errorLiveData.value = "createOrder"
                        }
                    }

                }
            }
            setOnError {
                errorLiveData.value = "createOrder"
            }
        }
    }


    /**
     * 获取订单列表
     */
    fun getOrderList(page: Int) {
        viewModelScope.safeLaunch {
            setBlock {
                // This map comes from generateMap() without arguments, unlike the payment calls,
                // which pass true, true.
                val map = NetPkgUtil.generateMap()
                // Adds paging parameters for page and CoreConstants.PAGE_SIZE to map. Each call
                // posts only that page, so merging pages is left to the observer.
                NetPkgUtil.generatePageParams(map, page, CoreConstants.PAGE_SIZE)
                val data = orderRepository.getOrderList(map)
                if (data.isSuccess()) {
                    orderListLiveData.value = data.data
                } else {
                    ToastUtil.showToastShort(data.msg)
                    errorLiveData.value = "getOrderList"
                }
            }
            setOnError {
                errorLiveData.value = "getOrderList"
            }
        }
    }

    /**
     * 取消订单
     */
    fun cancelOrder(orderID: String) {
        viewModelScope.safeLaunch {
            setBlock {
                val map = NetPkgUtil.generateMap()
                map["orderID"] = orderID
                val data = orderRepository.cancelOrder(map)
                if (data.isSuccess()) {
                    // Success goes to every EventBus subscriber as an "order_canceled" EventEntity
                    // carrying the orderID. It is not posted to a LiveData of this view model.
                    EventBus.getDefault().post(EventEntity("order_canceled", orderID))
                } else {
                    ToastUtil.showToastShort(data.msg)
                    errorLiveData.value = "cancelOrder"
                }
            }
            setOnError {
                errorLiveData.value = "cancelOrder"
            }
        }
    }

    /**
     * 获取课程价格
     */
    fun getCoursePrice(params: ReqCoursePriceBean) {
        viewModelScope.safeLaunch {
            setBlock {
                val data = orderRepository.getCoursePrice()
                if (data.isSuccess()) {
                    coursePriceLiveData.value = data.data
                } else {
                    ToastUtil.showToastShort(data.msg)
                    errorLiveData.value = "getCoursePrice"
                }
            }
            setOnError {
                errorLiveData.value = "getCoursePrice"
            }
        }
    }

    /**
     *获取费用支付信息（套餐）
     */
    fun getCoursePayInfo(bean: ReqCoursePayBean) {
        viewModelScope.safeLaunch {
            setBlock {
                // The request bean is passed to the repository as is, instead of being copied into
                // a parameter map like the payment calls.
                val data = orderRepository.getCoursePayInfo(bean)
                if (data.isSuccess()) {
                    coursePayInfoLiveData.value = data.data
                } else {
                    ToastUtil.showToastShort(data.msg)
                    errorLiveData.value = "getCoursePayInfo"
                }
            }
            setOnError {
                errorLiveData.value = "getCoursePayInfo"
            }
        }
    }

    /**
     *获取未支付订单数量
     */
    fun getUnPayOrderNumber() {
        viewModelScope.safeLaunch {
            setBlock {
                val data = orderRepository.getUnPayOrderNumber()
                // Unlike the other methods, a non-success response or a handled error leaves
                // unPayOrderNumLiveData unchanged and shows no toast, so observers keep the last
                // count they received.
                if (data.isSuccess()) {
                    unPayOrderNumLiveData.value = data.data
                }
            }
            setOnError {
            }
        }
    }


}
