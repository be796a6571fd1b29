/*
 * Declares Retrofit endpoints for group chat: creating, listing and reading groups, renaming,
 * changing icons, join requests and their review, removing members, quitting and dismissing. Every
 * method takes a nullable-valued string map that is sent as the POST request body. Every method
 * returns an Observable of HttpData<Any>, so callers must convert the payload themselves.
 */
package com.tordarix.mvp.iview

import androidx.collection.ArrayMap
import com.hjq.base.HttpData
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Each path is relative to the Retrofit base URL, and the keys each map must carry are set by the
 * server, not by this interface.
 */
interface GroupChatServiceApi {
    //创建群
    @POST("crerateGroup")
    fun createGroup(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //群列表
    @POST("groupList")
    fun groupList(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //群信息
    @POST("groupInfo")
    fun groupInfo(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //更新群名称
    @POST("updateGroupName")
    fun updateGroupName(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //更新群头像
    @POST("updateGroupIcon")
    fun updateGroupIcon(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //申请加入群聊
    @POST("joinGroup")
    fun joinGroup(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //审核加入群聊的申请
    @POST("acceptJoinGroup")
    fun acceptJoinGroup(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //加入审核列表
    @POST("joinReqList")
    fun joinReqList(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //删除成员
    @POST("removeGroupMembers")
    fun removeGroupMembers(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //退出群聊
    @POST("quitGroup")
    fun quitGroup(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //解散群聊
    @POST("dismissGroup")
    fun dismissGroup(@Body map: Map<String, String?>): Observable<HttpData<Any>>

}
