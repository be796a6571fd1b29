/*
 * Declares Retrofit endpoints for chat notes, information and video listings, each returning an
 * RxJava Observable of HttpData. Retrofit builds the implementation, and callers subscribe to run
 * the request. Most calls post a String map as the request body. newChatNote instead sends the map
 * as query parameters with one multipart file part.
 */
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

interface ChatServiceApi {

    /**
     * The map is posted as the body, and the response payload is a String.
     */
    @POST("collectVideo")
    fun collectVideo(@Body args: Map<String, String?>): Observable<HttpData<String>>

    /*投诉信息*/
    @POST("complaintInformatiion")
    fun complaintInformatiion(@Body args: Map<String, String?>): Observable<HttpData<Any>>

    /**
     * Returns a ChatModel page of notes inside HttpData.
     */
    @POST("findChatNote")
    fun findChatNote(@Body args: Map<String, String?>): Observable<HttpData<ChatModel>>

    /**
     * This is a multipart POST. Map entries become query parameters, and the single file part
     * carries the upload.
     */
    @Multipart
    @POST("newChatNote")
    fun newChatNote(
        @QueryMap args: Map<String, String?>,
        @Part file : MultipartBody.Part
    ): Observable<HttpData<Any>>

    /*获取资讯详情接口*/
    @POST("informationDetail")
    fun informationDetail(@Body args: Map<String, String?>): Observable<HttpData<Any>>

    /*资讯类型*/
    @GET("informationType")
    fun informationType(): Observable<HttpData<List<VideoInfoModel>>>

    /*按类型获取资讯*/
    @POST("informationsByType")
    fun informationsByType(@Body args: Map<String, String?>): Observable<HttpData<VideoListModel>>

    /*删除聊天历史记录*/
    @POST("removeChatHistory")
    fun removeChatHistory(@Body args: Map<String, String?>): Observable<HttpData<String>>

    /**
     * The response is typed as UserInfo, unlike the VideoListModel that myCollectVideos returns.
     */
    @POST("myCollectInformations")
    fun myCollectInformations(@Body args: Map<String, String?>): Observable<HttpData<UserInfo>>

    @POST("myCollectVideos")
    fun myCollectVideos(@Body args: Map<String, String?>): Observable<HttpData<VideoListModel>>

    @POST("playVideo")
    fun playVideo(@Body args: Map<String, String?>): Observable<HttpData<VideoInfoModel>>

    /**
     * A GET with no parameters that returns the list of video types.
     */
    @GET("videoType")
    fun videoTypeList(): Observable<HttpData<List<VideoInfoModel>>>

    @POST("videosByType")
    fun videosByType(@Body args: Map<String, String?>): Observable<HttpData<VideoListModel>>
}
