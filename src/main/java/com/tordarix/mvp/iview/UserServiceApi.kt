/*
 * Declares the Retrofit HTTP endpoints for user accounts: profile reads and edits, WeChat, Alipay
 * and ID-card binding, avatar upload, village lookup by region, bills, withdrawal and income
 * records, withdrawals and a QR code. Each call returns an RxJava Observable of HttpData, so the
 * request is sent only once something subscribes, and every path is resolved against the base URL
 * the Retrofit instance was built with.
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

interface UserServiceApi {

    /**
     * Returns a UserInfo record; the map goes out as the request body, and its value type allows
     * null entries.
     */
    @POST("userInfo")
    fun getUserInfo(@Body map: Map<String, String?>): Observable<HttpData<UserInfo>>

    //绑定微信
    @POST("bindWechat")
    fun bindWechat(@Body map: Map<String, String?>): Observable<HttpData<UserInfo>>

    //绑定支付宝
    @POST("bindAliPay")
    fun bindAliPay(@Body map: Map<String, String?>): Observable<HttpData<UserInfo>>

    //绑定身份证
    @POST("bindIdcard")
    fun bindIdcard(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //修改用户昵称
    @POST("updateNickName")
    fun updateNickName(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //修改联系电话
    @POST("updatePhone")
    fun updatePhone(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //修改密码
    @POST("updatePwd")
    fun updatePwd(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //修改头像
    @Multipart
    @POST("updateUserIcon")
    fun updateUserIcon(@Part headPic: MultipartBody.Part): Observable<HttpData<Any>>

    //修改地址
    @POST("editAddr")
    fun updateAddress(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //按地区查询小区
    @POST("villageByRegion")
    fun villageByRegion(@Body map: Map<String, String?>): Observable<HttpData<ArrayList<Village>?>>

    //账户信息
    @GET("accountInfo")
    fun accountInfo(): Observable<HttpData<AccountInfoModel>>

    //获取账户余额记录
    @POST("billsByCategory")
    fun billsByCategory(@Body map: Map<String, String?>): Observable<HttpData<ArrayList<WithDrawModel>?>>

    //获取余额提现记录
    @POST("balanceDisburse")
    fun balanceDisburse(@Body map: Map<String, String?>): Observable<HttpData<WithDrawListModel>>

    //获取阿里账户提现记录
    @POST("alipayDisburse")
    fun alipayDisburse(@Body map: Map<String, String?>): Observable<HttpData<WithDrawListModel>>

    //获取微信账户提现记录
    @POST("wechatDisburse")
    fun wechatDisburse(@Body map: Map<String, String?>): Observable<HttpData<WithDrawListModel>>

    //查询提现记录
    @POST("withdrew")
    fun withdrew(@Body map: Map<String, String?>): Observable<HttpData<WithDrawListModel>>

    //查询收入记录
    @POST("proceeds")
    fun proceeds(@Body map: Map<String, String?>): Observable<HttpData<WithDrawListModel>>

    //微信账户提现
    @POST("wechatWithdraw")
    fun wechatWithdraw(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //支付宝账户提现
    @POST("alipayWithdraw")
    fun alipayWithdraw(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //查询支付宝授权信息
    @GET("aliAuthInfo")
    fun aliAuthInfo(): Observable<HttpData<String>>

    //查询昵称列表
    @GET("nickNameList")
    fun nickNameList(): Observable<HttpData<List<UserInfo>?>>

    //查询提现记录
    @POST("withdraw")
    fun withdraw(@Body map: Map<String, String?>): Observable<HttpData<WithDrawListModel>>

    /**
     * Takes no parameters and returns the QR code as a string in the HttpData payload.
     */
    @GET("qrcode")
    fun qrcode(): Observable<HttpData<String>>

}
