/*
 * Declares the product endpoints as a Retrofit interface, each returning an RxJava Observable of
 * HttpData whose payload is a product list, types, a product, an order or an untyped body. Most
 * calls send a String map as the request body. The edit and publish calls are multipart: their
 * field map goes into the URL query and the main and other pictures are sent as parts. With the
 * usual RxJava call adapter, a request is made only when the Observable is subscribed, and again
 * for each subscription.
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

interface ProductServiceApi {

    //商品列表
    @POST("findGoods")
    fun getProductTypeList(@Body map: Map<String, String?>): Observable<HttpData<ProductTypeListModel>>

    //商品类型
    @GET("goodsType")
    fun getProductType(): Observable<HttpData<List<ProductTypeModel>>>

    //修改
    @Multipart
    @POST("editGoods")
    fun editProduct(
        @QueryMap map: Map<String, @JvmSuppressWildcards Any?>,
        @Part mainPictures: List<MultipartBody.Part>,
        @Part pictures: List<MultipartBody.Part>
    ): Observable<HttpData<Any>>

    //发布商品
    @Multipart
    @POST("publishGoods")
    fun addProduct(
        @QueryMap map: Map<String, @JvmSuppressWildcards Any?>,
        @Part mainPictures: ArrayList<MultipartBody.Part>,
        @Part pictures: ArrayList<MultipartBody.Part>
    ): Observable<HttpData<Any>>

    //删除商品
    @POST("deleteGoods")
    fun deleteProduct(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //下架
    @POST("underGoods")
    fun underGoods(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //置顶商品
    @POST("topGoods")
    fun topGoods(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //删除商品
    @POST("deleteGoods")
    fun deleteGoods(@Body map: Map<String, String?>): Observable<HttpData<Any>>

    //按状态查询商品
    @POST("findGoodsByStatus")
    fun findGoodsByStatus(@Body map: Map<String, String?>): Observable<HttpData<ProductTypeListModel>>

    //周边商品列表
    @POST("aroundGoods")
    fun getXinProductTypeList(@Body map: Map<String, String?>): Observable<HttpData<ProductTypeListModel>>

    //购买商品
    @POST("buyGoods")
    fun buyGoods(@Body map: Map<String, @JvmSuppressWildcards Any?>): Observable<HttpData<OrderModel>>

    //商品详情
    @POST("goodsDetail")
    fun goodsDetail(@Body map: Map<String, String?>): Observable<HttpData<ProductTypeModel>>


}
