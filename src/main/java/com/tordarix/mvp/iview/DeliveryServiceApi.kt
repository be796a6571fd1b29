/*
 * Declares the Retrofit endpoints for the delivery workflow, from listing nearby deliveries to
 * adding, grabbing, picking up, delivering and confirming receipt. Every call except
 * aroundShippings is a POST that sends its parameters as a string map in the request body. Each
 * returns an RxJava Observable of HttpData whose payload type depends on the endpoint.
 */
package com.tordarix.mvp.iview

import androidx.collection.ArrayMap
import com.hjq.base.HttpData
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 配送服务api
 */
interface DeliveryServiceApi {

    /**
     * 周边配送
     */
    @GET("aroundShippings")
    fun aroundShippings(): Observable<HttpData<ArrayList<DeliveryModel>>>

    /**
     *订单配送详情
     */
    @POST("shippingDetailByOrder")
    fun shippingDetailByOrder(
        @Body map: Map<String, String?>
    ): Observable<HttpData<ShippingDetailModel>>


    /**
     *获取配送详情
     */
    @POST("shippingDetail")
    fun shippingDetail(
        @Body map: Map<String, String?>
    ): Observable<HttpData<ShippingDetailModel>>

    /**
     * Sets the delivery fee and answers with the same detail model as the detail queries.
     */
    @POST("setShippingAmount")
    fun setShippingAmount(
        @Body map: Map<String, String?>
    ): Observable<HttpData<ShippingDetailModel>>

    /**
     * Pays for a delivery; only this endpoint yields a PayResultModel.
     */
    @POST("payDelivery")
    fun payDelivery(
        @Body map: Map<String, String?>
    ): Observable<HttpData<PayResultModel>>

    /**
     * 添加配送
     */
    @POST("addShipping")
    fun addShipping(
        @Body map: Map<String, String?>
    ): Observable<HttpData<GetMyTaskAllKotlinBean>>

    /**
     * 开始配送
     **/
    @POST("startDelivery")
    fun startDelivery(
        @Body map: Map<String, String?>
    ): Observable<HttpData<Any>>

    /**
     * Cancellation also returns the detail model.
     */
    @POST("cancelShipping")
    fun cancelShipping(
        @Body map: Map<String, String?>
    ): Observable<HttpData<ShippingDetailModel>>

    /**
     * The payload is typed Any, so callers get little beyond success or failure.
     */
    @POST("grobShipping")
    fun grabShipping(
        @Body map: Map<String, String?>
    ): Observable<HttpData<Any>>

    /**
     *配送员确认提货
     */
    @POST("pickUpGoods")
    fun pickUpGoods(
        @Body map: Map<String, String?>
    ): Observable<HttpData<Any>>

    /**
     * 提交送达验证码
     */
    @POST("deliveryVcode")
    fun deliveryVcode(
        @Body map: Map<String, String?>
    ): Observable<HttpData<ShippingDetailModel>>

    /**
     *送达
     */
    @POST("delivery")
    fun delivery(
        @Body map: Map<String, String?>
    ): Observable<HttpData<Any>>


    /**
     * Confirms receipt, returning an untyped payload like delivery and startDelivery.
     */
    @POST("confirmReceive")
    fun confirmReceive(@Body map: Map<String, String?>): Observable<HttpData<Any>>
}
