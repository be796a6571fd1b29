/*
 * Retrofit interface for delivery addresses. POST calls send a String map as the body, and GET
 * calls take no arguments. addAddress and editAddr both return GetMyTaskAllKotlinBean. addrDetail
 * and myDefaultAddr return one AddressModel, and myDeliveryAddr returns a list. Each request is
 * sent only when its Observable is subscribed.
 */
package com.tordarix.mvp.iview

import com.hjq.base.HttpData

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The Kotlin name removeDetailAddress differs from its path removeDetail, so callers and server
 * logs use different names.
 */
interface AddressServiceApi {


    /**
     * 添加新地址
     */
    @POST("addAddr")
    fun addAddress(@Body paramsMap: Map<String, String?>): Observable<HttpData<GetMyTaskAllKotlinBean>>

    /**
     * 修改用户地址
     */
    @POST("editAddr")
    fun editAddr(@Body paramsMap: Map<String, String?>): Observable<HttpData<GetMyTaskAllKotlinBean>>

    /**
     * 我的配送地址列表
     */
    @GET("myDeliveryAddr")
    fun myDeliveryAddr(): Observable<HttpData<List<AddressModel>>>

    /**
     * 地址详情
     */
    @POST("addrDetail")
    fun addrDetail(@Body paramsMap: Map<String, String?>): Observable<HttpData<AddressModel>>

    /**
     * 删除地址详情
     */
    @POST("removeDetail")
    fun removeDetailAddress(@Body paramsMap: Map<String, String?>): Observable<HttpData<Any>>

    /**
     * 获取默认地址
     */
    @GET("myDefaultAddr")
    fun myDefaultAddr(): Observable<HttpData<AddressModel>>
}
