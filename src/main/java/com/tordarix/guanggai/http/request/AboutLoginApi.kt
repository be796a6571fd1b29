/*
 * Declares the Retrofit endpoints for password sign-in, code login, registration, sending a
 * verification code, resetting a password, and WeChat and Ali login. Each call posts a string map
 * as the request body, with paths relative to the base URL, and returns a cold RxJava Observable
 * of HttpData wrapping the result type.
 */
package com.tordarix.guanggai.http.request

import androidx.collection.ArrayMap
import com.hjq.base.HttpData
import com.tordarix.guanggai.http.response.LoginBean
import com.tordarix.guanggai.http.response.RegisterBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit builds the implementation from these annotations. registry takes android.util.ArrayMap,
 * while wechatLogin and aliLogin take the androidx ArrayMap, so callers must pass the matching map
 * type.
 */
interface AboutLoginApi {


    //用户登录
    @POST("signin")
    fun login(@Body map: Map<String, String>): Observable<HttpData<LoginBean>>

    //验证码登录
    @POST("login")
    fun codeLogin(@Body map: Map<String, String>): Observable<HttpData<LoginBean>>

    //注册
    @POST("registry")
    fun registry(@Body map: android.util.ArrayMap<String, String>): Observable<HttpData<RegisterBean>>


    //发送验证码
    @POST("msgCode")
    fun msgCode(@Body map: Map<String, String>): Observable<HttpData<Any>>

    //重置密码
    @POST("resetPwd")
    fun resetPwd(@Body map: Map<String, String>): Observable<HttpData<Any>>

    //微信登录
    @POST("wechatLogin")
    fun wechatLogin(@Body map: ArrayMap<String, String>): Observable<HttpData<LoginBean>>

    //阿里登录
    @POST("aliLogin")
    fun aliLogin(@Body map: ArrayMap<String, String>): Observable<HttpData<LoginBean>>

}
