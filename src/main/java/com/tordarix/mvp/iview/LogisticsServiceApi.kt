/*
 * Declares Retrofit logistics endpoints: three POSTs send a string map as the body, and four GETs
 * take no parameters. All of them return an Observable of HttpData, but the payload types differ.
 */
package com.tordarix.mvp.iview

import com.hjq.base.HttpData
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface LogisticsServiceApi {
    @POST("delivery")
    fun delivery(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    @POST("setShippingMethod")
    fun setShippingMethod(@Body map: Map<String, String?>): Observable<HttpData<AddressModel>>

    //设置订单金额
    @POST("setShippingAmount")
    fun setShippingAmount(@Body map: Map<String, String?>): Observable<HttpData<List<Any>>>

    /**
     * This GET and the three below it return ArrayList<DeliveryModel>, so the response list must
     * convert into that class.
     */
    @GET("myFinishShipping")
    fun myFinishShipping(): Observable<HttpData<ArrayList<DeliveryModel>>>

    @GET("myGrobShipping")
    fun myGrobShipping(): Observable<HttpData<ArrayList<DeliveryModel>>>

    @GET("myShareShipping")
    fun myShareShipping(): Observable<HttpData<ArrayList<DeliveryModel>>>

    //我的已抢代购列表
    @GET("myRobbedShipping")
    fun myRobbedShipping(): Observable<HttpData<ArrayList<DeliveryModel>>>

}
