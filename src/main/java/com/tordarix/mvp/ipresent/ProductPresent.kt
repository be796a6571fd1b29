/*
 * Builds each product request's parameters, sends it through the product service, and reports the
 * outcome to ProductView. Every callback carries a string tag so one view can tell which request
 * finished. Each subscription is added to the shared CompositeDisposable, so the owner can cancel
 * all pending requests at once. Most calls use the rxKotlin helper. topGoods checks the response
 * code itself, and editProduct builds its upload parts lazily through EditProductFlatMap.
 */
package com.tordarix.mvp.ipresent

import androidx.collection.arrayMapOf

import com.hjq.base.ApiServices
import com.hjq.base.PAGESIZE
import com.hjq.base.utils.rxKotlin
import com.tordarix.mvp.iview.ProductServiceApi
import com.tordarix.mvp.iview.ProductView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat

import okhttp3.MediaType
import okhttp3.MultipartBody

class ProductPresent(var view:ProductView,var mDisposable: CompositeDisposable){

    /**
     * The body carries the goods list unchanged, together with the delivery address string.
     */
    fun  buyGoods(
        goodsInfos: List<Map<String, Any>>,
        receiverAddress: String
    ){
       val map = androidx.collection.ArrayMap<String,Any>()
        map["goodsInfos"] = goodsInfos
        map["receiverAddress"] = receiverAddress
        val buyGoods =
        ApiServices.getInstance().create(ProductServiceApi::class.java).buyGoods(map).rxKotlin(next = {
            view.successAction(it,"buyGoods")
        }, error = {
            view.failedAction(it?.message.toString(),"buyGoods")
        })
        mDisposable.add(buyGoods)
    }

    fun topGoods (
        id: String
    ){
        val map = androidx.collection.ArrayMap<String,String>()
        map["id"] = id
        // Unlike the other calls, this one schedules and subscribes directly. A reply counts as
        // success only when code is exactly 200; any other code is reported as a failure with the
        // server's message.
        val topGoods =ApiServices.getInstance().create(ProductServiceApi::class.java).topGoods(map)
               .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
               .subscribe({
                   if (it.code == 200) {
                       view.successAction(it, "topGoods")
                   }else{
                       view.failedAction(it.message, "topGoods")
                   }
               },{
                   // Transport or parsing errors arrive here, separate from non-200 replies.
                   view.failedAction(it.message, "topGoods")
               })
        mDisposable.add(topGoods)
    }
    fun deleteProduct (
        id:String
    ){
        val map = androidx.collection.ArrayMap<String,String>()

        map["id"] = id
        val deleteProduct =ApiServices.getInstance().create(ProductServiceApi::class.java).deleteProduct(map).rxKotlin(next = {
            view.successAction(it,"deleteProduct")
        }, error = {
            view.failedAction(it?.message.toString(),"deleteProduct")
        })
        mDisposable.add(deleteProduct)
    }
    fun underGoods (
        id: String
    ){
        val map = androidx.collection.ArrayMap<String,String>()

        map["id"] = id
        val underGoods =ApiServices.getInstance().create(ProductServiceApi::class.java).underGoods(map).rxKotlin(next = {
            view.successAction(it,"underGoods")
        }, error = {
            view.failedAction(it?.message.toString(),"underGoods")
        })
        mDisposable.add(underGoods)
    }
    fun getProductType(){

        val productType =ApiServices.getInstance().create(ProductServiceApi::class.java).getProductType().rxKotlin(next = {
            view.successAction(it,"getProductType")
        }, error = {
            view.failedAction(it?.message.toString(),"getProductType")
        })
        mDisposable.add(productType)
    }
    /**
     * typeId may be null and is then put in the map as a null value. pageNum is sent as text, and
     * pageSize always comes from PAGESIZE.
     */
    fun getProductTypeList(typeId:String?,userId:String,pageNum:Int){
        val map = arrayMapOf<String,String?>()
        map["typeId"] = typeId
        map["userId"] = userId
        map["pageNum"] = "$pageNum"
        map["pageSize"] = "$PAGESIZE"

        val productTypeList =ApiServices.getInstance().create(ProductServiceApi::class.java).getProductTypeList(map).rxKotlin(next = {
            view.successAction(it,"getProductTypeList")
        }, error = {
            view.failedAction(it?.message.toString(),"getProductTypeList")
        })
        mDisposable.add(productTypeList)
    }
    fun getXinProductTypeList(typeId:String?,userId:String,pageNum:Int){
        val map = arrayMapOf<String,String?>()
        map["typeId"] = typeId
        map["userId"] = userId
        map["pageNum"] = "$pageNum"
        map["pageSize"] = "$PAGESIZE"

         // Results are reported under the "getProductTypeList" tag, so the view handles them the
         // same way as getProductTypeList.
         val xinProductTypeList =ApiServices.getInstance().create(ProductServiceApi::class.java).getXinProductTypeList(map).rxKotlin(next = {
             view.successAction(it,"getProductTypeList")
         }, error = {
             view.failedAction(it?.message.toString(),"getProductTypeList")
         })
        mDisposable.add(xinProductTypeList)
    }
    fun findGoodsByStatus(status:String, pageNum:Int){
        val map = arrayMapOf<String,String>()
        // Only the exact string "0" maps to "2"; any other value, such as "1" or "", maps to "3".
        map["status"] = if ("0"==status){
             "2"
         }else{
             "3"
         }
         map["pageNum"] = "$pageNum"
         map["pageSize"] = "$PAGESIZE"
         val findGoodsByStatus =ApiServices.getInstance().create(ProductServiceApi::class.java).findGoodsByStatus(map).rxKotlin(next = {
             view.successAction(it,"findGoodsByStatus")
         }, error = {
             view.failedAction(it?.message.toString(),"findGoodsByStatus")
         })
        mDisposable.add(findGoodsByStatus)
    }
    fun goodsDetail(id:String){
        val map = arrayMapOf<String,String>()
        map["id"] = id

        val goodsDetail =  ApiServices.getInstance().create(ProductServiceApi::class.java).goodsDetail(map).rxKotlin(next = {
            view.successAction(it,"goodsDetail")
        }, error = {
            view.failedAction(it?.message.toString(),"goodsDetail")
        })
        mDisposable.add(goodsDetail)
    }
    fun addProduct (
        delivery:Int,
        category:Int,
        price:String?,
        name:String?,
        stock:Int?,
        description:String?,
        mainPictures:ArrayList<MultipartBody.Part>,
        pictures:ArrayList<MultipartBody.Part>){
        val precision = DecimalFormat("0.00")
         val map = arrayMapOf<String,Any?>()
        // Both indices are shifted up by one, so delivery 0 is sent as 1 and category 2 as typeId
        // 3.
        map["delivery"] = delivery + 1
        map["typeId"] = category + 1
        // A null price stays null. A non-numeric string, including an empty one, throws
        // NumberFormatException here, before any request is made.
        map["price"] = price?.toDouble()
        map["name"] = name
        map["stock"] = stock
        map["description"] = description
        val addProduct =   ApiServices.getInstance().create(ProductServiceApi::class.java).addProduct(map, mainPictures, pictures).rxKotlin(next = {
            view.successAction(it,"addProduct")
        }, error = {
            view.failedAction(it?.message.toString(),"addProduct")
        })
         mDisposable.add(addProduct)
     }

     /**
      * Unlike addProduct, this takes picture references rather than ready parts. Turning them into
      * parts needs network or disk work, so it is done on the io thread.
      */
     fun editProduct (
        id: String,
        delivery: Int,
        category: Int,
        price: String?,
        name: String?,
        stock: Int?,
        description: String?,
        mainPictures: ArrayList<String>,
         pictures:ArrayList<String>){
        val map = arrayMapOf<String,Any?>()
        map["id"] = id
        map["delivery"] = delivery + 1
        map["typeId"] = category + 1
        map["price"] = price?.toDouble()
        map["name"] = name
        map["stock"] = stock
        map["description"] = description
        // The same media type is used for every picture part created by EditProductFlatMap.
        val mediaType = MediaType.parse("multipart/form-data;charset=UTF-8")
        // just() emits once, so EditProductFlatMap.apply runs once. subscribeOn(io) keeps its
        // blocking Glide downloads off the main thread, and results are then delivered on the main
        // thread.
        val disposable =
            Observable.just("editProduct").flatMap(EditProductFlatMap(mainPictures, mediaType, pictures,map))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.successAction(it, "editProduct")
                },{

                // If the error has no message, the view receives the text "null".
                view.failedAction("${it?.message}",  "editProduct")
                })
        mDisposable.add(disposable)
    }
}
