/*
 * Declares the Retrofit calls for orders: fetching details and lists, paying, refunding, and
 * courier actions on amounts, cancellations and deliveries. Each call posts a string map as the
 * request body and returns an RxJava Observable of HttpData. Payload types range from typed models
 * to Any.
 */
package com.tordarix.mvp.iview

import com.hjq.base.HttpData

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface OrderService {

    @POST("orderDetail")
    fun getOrdersIdDetail(@Body map: Map<String, String?>): Observable<HttpData<OrderItemBean>>

    @POST("payOrder")
    fun payProductOrder(@Body map: Map<String, String?>): Observable<HttpData<PayResultModel>>


    @POST("refund")
    fun refundOrder(@Body map: Map<String, String?>): Observable<HttpData<Any>>



    @POST("goodsOrders")
    fun getOrderList(@Body map: Map<String, String?>): Observable<HttpData<MutableList<OrderModel>>>


    /**
     * Same request and result shape as getOrderList, but posts to a different path.
     */
    @POST("myOrders")
    fun getOrderList2(@Body map: Map<String, String?>): Observable<HttpData<MutableList<OrderModel>>>


    @POST("payTaskDeposit")
    fun payTaskDeposit(@Body map: Map<String, String?>): Observable<HttpData<PayResultModel>>

    @POST("updateAmount")//送/取件员-改动订单金额
    fun updateAmount(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    @POST("cancelDetail")//送/取件员-取消订单详情
    fun cancelDetail(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    @POST("finishShipping")//送/取件员-完成交付任务
    fun finishShipping(@Body map: Map<String, String?>): Observable<HttpData<Any>>

}
