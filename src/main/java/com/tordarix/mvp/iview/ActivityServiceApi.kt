/*
 * Retrofit interface for the activity endpoints, with paths relative to the Retrofit instance's
 * base URL. Each call returns an RxJava Observable of HttpData, and the request is sent only when
 * that Observable is subscribed. Most POST calls send a String-to-nullable-String map as the
 * request body. landlordPublishActivity is multipart instead: its fields travel as query
 * parameters and its files as a list of parts. The GET calls take no arguments, and every one of
 * them yields a list of ActivityModel.
 */
package com.tordarix.mvp.iview

import androidx.collection.ArrayMap

import com.hjq.base.HttpData

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap

/**
 * Response payloads differ by call. changeActivityMember, grobLandlordActivity, payActivityAmount
 * and payLandlordActivity yield PayResultModel. activityDetail yields a single ActivityModel, and
 * aroundActivitys yields a list. The publish, grobCouncillorActivity, confirm, cancel and complete
 * calls are typed Any, so callers read only the HttpData wrapper.
 */
interface ActivityServiceApi{

    //councillor发布活动
    @POST("councillorPublishActivity")
    fun councillorPublishActivity(
       @Body paramsMap: Map<String, String?>
    ): Observable<HttpData<Any>>

    //landlord发布活动
    @Multipart
    @POST("landlordPublishActivity")
    fun landlordPublishActivity(
        @QueryMap paramsMap: MutableMap<String,Any>,
        @Part file: ArrayList<MultipartBody.Part>
    ): Observable<HttpData<Any>>

    //活动详情
    @POST("activityDetail")
    fun activityDetail(
        @Body paramsMap: Map<String, String?>
    ): Observable<HttpData<ActivityModel>>

    //周围的活动
    @POST("aroundActivitys")
    fun aroundActivitys(
        @Body paramsMap: Map<String, String?>
    ): Observable<HttpData<List<ActivityModel>>>

    //变更活动成员
    @POST("changeActivityMember")
    fun changeActivityMember(
        @Body paramsMap: Map<String, String?>
    ): Observable<HttpData<PayResultModel>>

    //抢地主活动
    @POST("grobLandlordActivity")
     fun grobLandlordActivity(
        @Body paramsMap: Map<String, String?>
    ): Observable<HttpData<PayResultModel>>

    //抢councillor活动
    @POST("grobCouncillorActivity")
    fun grobCouncillorActivity(
        @Body paramsMap: Map<String, String?>
    ): Observable<HttpData<Any>>

    //确认活动
    @POST("confirmActivity")
    fun confirmActivity(
        @Body paramsMap: Map<String, String?>
    ): Observable<HttpData<Any>>

    //支付活动金额
    @POST("payActivityAmount")
    fun payActivityAmount(
        @Body paramsMap: Map<String, String?>
    ): Observable<HttpData<PayResultModel>>

    //支付landlord活动
    @POST("payLandlordActivity")
    fun payLandlordActivity(
        @Body paramsMap: Map<String, String?>
    ): Observable<HttpData<PayResultModel>>
    //取消活动
    @POST("cancelActivity")
    fun cancelActivity(
        @Body paramsMap: Map<String, String?>
    ): Observable<HttpData<Any>>

    //完成活动
    @POST("completeActivity")
    fun completeActivity(
        @Body paramsMap: Map<String, String?>
    ): Observable<HttpData<Any>>

    //我发起未抢单的活动
    @GET("myActiveActivity")
    fun myActiveActivity(): Observable<HttpData<List<ActivityModel>>>

    /**
     * Parameterless GET like the other my* queries; the result is a list of ActivityModel wrapped
     * in HttpData.
     */
    @GET("myGrobedActivity")
    fun myGrobedActivity(): Observable<HttpData<List<ActivityModel>>>

    /**
     * Same shape as myGrobedActivity but hits the myFinishedActivity path; a separate list from
     * myCompleteActivity.
     */
    @GET("myFinishedActivity")
    fun myFinishedActivity(): Observable<HttpData<List<ActivityModel>>>

    //我发起抢单未结束的活动
    @GET("myPropressedActivity")
    fun myPropressedActivity(): Observable<HttpData<List<ActivityModel>>>

    //我已经抢过单未结束的活动
    @GET("myGrobingActivity")
    fun myGrobingActivity(): Observable<HttpData<List<ActivityModel>>>

    //councillor正在抢单的活动
    @GET("myPropressActivity")
    fun myPropressActivity(): Observable<HttpData<List<ActivityModel>>>
    //landlord，councillor发起待支付确认的活动
    @GET("waitPayActivity")
    fun waitPayActivity(): Observable<HttpData<List<ActivityModel>>>
    //我的已经支付的活动
    @GET("myExecutingActivity")
    fun myExecutingActivity(): Observable<HttpData<List<ActivityModel>>>
    //我的已经完成的活动
    @GET("myCompleteActivity")
    fun myCompleteActivity(): Observable<HttpData<List<ActivityModel>>>
    //好友的活动
    @GET("friendActivitys")
    fun friendActivitys(): Observable<HttpData<List<ActivityModel>>>

}
