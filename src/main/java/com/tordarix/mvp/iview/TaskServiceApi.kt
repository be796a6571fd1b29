/*
 * Declares the Retrofit endpoints for the task workflow: publishing, listing, grabbing, feedback,
 * confirmation, cancellation, detail and editing. Each method POSTs to a path relative to the
 * client's base URL and returns an RxJava Observable wrapping the reply in HttpData, so the
 * request is sent only when something subscribes.
 */
package com.tordarix.mvp.iview

import androidx.collection.ArrayMap
import com.hjq.base.HttpData
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap

interface TaskServiceApi {

    @POST("publishTask")
    //发布任务
    fun publishTask(@Body map: Map<String, @JvmSuppressWildcards Any?>): Observable<HttpData<GetMyTaskAllKotlinBean>>

    @POST("taskList")
    //好友任务列表
    fun getFriendTaskList(@Body map: Map<String, String?>): Observable<HttpData<ArrayList<TaskModel>>>

    @POST("councillorTasks")
    //议员任务列表
    fun getYWTaskAll(@Body map: Map<String, String?>): Observable<HttpData<ArrayList<TaskModel>>>

    @POST("landlordGrabTasks")
    //房主抢单
    fun getZWZXTaskAll(@Body map: Map<String, String?>): Observable<HttpData<ArrayList<TaskModel>>>

    @POST("landlordBeGrabTasks")
    //被房主抢
    fun getZWFBTaskAll(@Body map: Map<String, String?>): Observable<HttpData<ArrayList<TaskModel>>>

    @POST("completeTask")
    //任务完成
    fun completeTask(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    /**
     * Multipart request: the scalar fields go in the URL query string, while each picture and each
     * video Part is sent as its own body part.
     */
    @Multipart
    @POST("feedbackTask")
    //任务反馈
    // 多张图片  多个视频
    fun feedbackTask(@QueryMap map: Map<String, @JvmSuppressWildcards Any?>,
                     @Part pictures: List<MultipartBody.Part>,
                     @Part videos: List<MultipartBody.Part>): Observable<HttpData<Any>>

    @POST("confirmTask")
    //完成任务确认
    fun zZConfirmTask(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    @POST("cancelTask")
    //取消任务
    fun cancelTask(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    @POST("taskDetail")
    //任务详情
    fun taskDetail(@Body map: Map<String, String?>): Observable<HttpData<TaskModel>>

    @POST("grabTask")
    //抢任务
    fun acceptTask(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    /**
     * The reply body is typed as Any, so callers can check only the HttpData wrapper.
     */
    @POST("pickTask")
    fun pickTask(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    @POST("editTask")
    //编辑任务
    fun editTask(@Body map: Map<String, String?>): Observable<HttpData<Any>>
}
