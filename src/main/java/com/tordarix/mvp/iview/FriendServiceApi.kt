/*
 * Declares the friend endpoints as Retrofit calls that return RxJava Observables wrapped in
 * HttpData. Each POST call sends its map as the request body, and no request goes out until the
 * Observable is subscribed.
 */
package com.tordarix.mvp.iview

import androidx.collection.ArrayMap

import com.hjq.base.Friend2Data
import com.hjq.base.HttpData

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 好友服务的 Service 接口
 */
interface FriendServiceApi {



    @POST("searchUser")
    fun searchUser(@Body map : Map<String, String?>): Observable<HttpData<List<FriendData>>>

    @POST("addFriend")
    fun addFriend(@Body map : Map<String, String?>): Observable<HttpData<String>>

    @POST("moveFriend")
    fun moveFriend(@Body map : Map<String, String?>): Observable<HttpData<List<FriendData>>>

    @GET("friendReqList")
    fun friendReqList(): Observable<HttpData<List<Friend2Data>>>

    /**
     * The payload is typed Any, so the result body is left untyped.
     */
    @POST("acceptFriend")
    fun acceptFriend(@Body map : Map<String, String?>): Observable<HttpData<Any>>

    @POST("refuseFriend")
    fun refuseFriend(@Body map : Map<String, String?>): Observable<HttpData<Any>>

    /**
     * Unlike the other list calls, this result arrives as a single AllFriendData object.
     */
    @GET("friends")
    fun getAllFriends(): Observable<HttpData<AllFriendData>>

    @POST("removeFriend")
    fun removeFriend(@Body map : Map<String, String?>): Observable<HttpData<Any>>


}
