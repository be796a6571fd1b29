package com.tordarix.mvp.iview

import androidx.collection.ArrayMap

import com.hjq.base.HttpData
import com.hjq.base.VideoInfoModel

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap

interface OtherServiceApi {
    @POST("notices")
    fun notices(@Body map: Map<String, String?>): Observable<HttpData<NoticeListModel>>

    /**
     * Returns UserInfo as its payload, the same type as myCollectInformations.
     */
    @POST("informationsByType")
    fun informationsByType(@Body map: Map<String, String?>): Observable<HttpData<UserInfo>>

    @POST("videosByType")
    fun videosByType(@Body map: Map<String, String?>): Observable<HttpData<VideoListModel>>

    @POST("informationDetail")//办事信息明细
    fun informationDetail(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    @POST("playVideo")
    fun playVideo(@Body map: Map<String, String?>): Observable<HttpData<VideoInfoModel>>

    @POST("myCollectInformations")
    fun myCollectInformations(@Body map: Map<String, String?>): Observable<HttpData<UserInfo>>

    /**
     * The payload is a list of WithDrawModel items, not a list model like the one videosByType
     * returns.
     */
    @POST("myCollectVideos")
    fun myCollectVideos(@Body map: Map<String, String?>): Observable<HttpData<ArrayList<WithDrawModel>>>

    @POST("complaintInformatiion")
    fun complaintInformatiion(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    @POST("collectVideo")//收藏视频
    fun collectVideo(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    @POST("readNotice")//标记通知已读状态
    fun readNotice(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    @POST("removeNotice")//删除站内信
    fun removeNotice(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    @GET("todoCount")//取件员-分组任务数量==消息助手-任务数量
    fun todoCount(): Observable<HttpData<CountPointModel>>

    /**
     * In this multipart call the map travels as URL query parameters rather than as form parts,
     * and every entry of the list is added as its own body part.
     */
    @Multipart
    @POST("feedback")//意见反馈
    fun feedback(
        @QueryMap map: Map<String, String?>,

        @Part video: ArrayList<MultipartBody.Part>,

        ): Observable<HttpData<Any>>


    @GET("registryAnnounce")//用户协议
    fun registryAnnounce(): Observable<HttpData<RegistryAnnounceModel>>
}
