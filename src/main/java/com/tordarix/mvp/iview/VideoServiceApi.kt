/*
 * Declares the Retrofit endpoints for video and information content. Every call returns an RxJava
 * Observable whose HttpData wraps the payload. The two type-list lookups are parameterless GETs.
 * publishVideo sends multipart file parts and puts its other fields in the query string. The rest
 * POST a string map as the request body. Paged results decode into VideoListModel and single items
 * into VideoInfoModel.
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

interface VideoServiceApi {
    @GET("videoType")
    fun videoTypeList(): Observable<HttpData<List<VideoInfoModel>>>

    //发布视频
    @Multipart
    @POST("publishVideo")
    fun publishVideo(@QueryMap map: Map<String, @JvmSuppressWildcards Any?>, @Part video: List<MultipartBody.Part>): Observable<HttpData<Any>>

    //按类型请求视频
    @POST("videosByType")
    fun videosByType(@Body map: Map<String, String?>): Observable<HttpData<VideoListModel>>

    /**
     * Fetches one video's details as a single VideoInfoModel, unlike the list endpoints.
     */
    @POST("playVideo")
    fun playVideo(@Body map: Map<String, String?>): Observable<HttpData<VideoInfoModel>>
    @POST("delVideo")
    fun delVideo(@Body map: Map<String, String?>): Observable<HttpData<String>>


    /**
     * Pairs with cancelCollect. Both take the same kind of map and return only a String payload.
     */
    @POST("collectVideo")
    fun collectVideo(@Body map: Map<String, String?>): Observable<HttpData<String>>

    @POST("cancelCollect")
    fun cancelCollect(@Body map: Map<String, String?>): Observable<HttpData<String>>

    @POST("myVideosByType")
    fun myVideosByType(@Body map: Map<String, String?>): Observable<HttpData<VideoListModel>>

    @POST("myCollectVideos")
    fun myCollectVideos(@Body map: Map<String, String?>): Observable<HttpData<VideoListModel>>

    /**
     * Collects an information item. The collected items are read back through
     * myCollectInformations.
     */
    @POST("collectInformation")
    fun collectInformation(@Body map: Map<String, String?>): Observable<HttpData<String>>

    @POST("myCollectInformations")
    fun myCollectInformations(@Body map: Map<String, String?>): Observable<HttpData<VideoListModel>>

    //按类型请求资讯
    @POST("informationsByType")
    fun informationsByType(@Body map: Map<String, String?>): Observable<HttpData<VideoListModel>>

    /**
     * Parameterless like videoType, and decodes into the same list of VideoInfoModel.
     */
    @GET("informationType")
    fun informationType(): Observable<HttpData<List<VideoInfoModel>>>

    /**
     * 资讯详情
     */
    @POST("informationDetail")
    fun informationDetail(@Body map: Map<String, String?>): Observable<HttpData<VideoInfoModel>>

    /**
     * 投诉
     */
    @POST("complaintInformatiion")
    fun complaintInformatiion(@Body map: Map<String, String?>): Observable<HttpData<Any>>
}
