/*
 * Sends user-account requests through UserServiceApi and passes each reply back to a UserView.
 * Each public method builds its parameters, usually an ArrayMap of string fields, and hands the
 * service call to rxKotlin with a success lambda and an error lambda. It then adds the returned
 * disposable to the shared CompositeDisposable. Both lambdas pass a fixed tag equal to the
 * method's name, so one view implementing successAction and failedAction can tell which request
 * answered. The caller owns mDisposable; nothing here clears or disposes it.
 */
package com.tordarix.mvp.ipresent

import androidx.collection.ArrayMap
import com.hjq.base.ApiServices
import com.hjq.base.utils.rxKotlin
import com.tordarix.mvp.iview.UserServiceApi
import com.tordarix.mvp.iview.UserView
import io.reactivex.disposables.CompositeDisposable
import okhttp3.MultipartBody

/**
 * Both constructor values are var properties, so a caller can swap them later. The callbacks read
 * view when they fire, not when the request was sent, so a reply reaches whichever view is set at
 * that moment.
 */
class UserPresent(
    var view: UserView,
    var mDisposable: CompositeDisposable
) {
    /**
     * Only location must be non-null. The other six may be null and are still stored as keys with
     * null values, so the map always holds seven entries.
     */
    fun updateAddress(
        address: String?,
        city: String?,
        location: String,
        province: String?,
        region: String?,
        town: String?,
        village: String?
    ) {
        val map = ArrayMap<String, String?>()
        map["address"] = address
        map["city"] = city
        map["location"] = location
        map["province"] = province
        map["region"] = region
        map["town"] = town
        map["village"] = village
        // The error lambda uses e?.message, so failedAction can receive null when the throwable or
        // its message is missing.
        val disposable = rxKotlin(ApiServices.getInstance().create(UserServiceApi::class.java).updateAddress(map)
            , { httpData ->
                view.successAction(
                    httpData,
                    "updateAddress",
                )
            },
            { e -> view.failedAction(e?.message, "updateAddress") })
        // A disposable that is not added here cannot be cancelled through mDisposable; every
        // method below ends with this same step.
        mDisposable.add(disposable)
    }

    /**
     * Paging numbers are sent as decimal strings; pageNum 2 and pageSize 20 become "2" and "20".
     * No range check is made, so zero or negative values go out unchanged.
     */
    fun withdraw(pageNum: Int, pageSize: Int) {
        val map = ArrayMap<String, String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        val disposable = rxKotlin(ApiServices.getInstance().create(UserServiceApi::class.java).withdraw(map)
            ,
            { httpData ->
                view.successAction(
                    httpData,
                    "withdraw"
                )
            }, { e -> view.failedAction(e?.message, "withdraw") })
        mDisposable.add(disposable)

    }

    /**
     * Same paging shape as withdraw but a different endpoint. The tag "withdrew" differs from
     * "withdraw" by one letter, so the view must match tags exactly to tell the two replies apart.
     */
    fun withdrew(pageNum: Int, pageSize: Int) {
        val map = ArrayMap<String, String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        val disposable = rxKotlin(ApiServices.getInstance().create(UserServiceApi::class.java).withdrew(map)
            ,
            { httpData -> view.successAction(httpData, "withdrew") },
            { e -> view.failedAction(e?.message, "withdrew") })
        mDisposable.add(disposable)
    }

    /**
     * Same paging pattern, reported to the view under the tag "proceeds".
     */
    fun proceeds(pageNum: Int, pageSize: Int) {
        val map = ArrayMap<String, String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        val disposable = rxKotlin(ApiServices.getInstance().create(UserServiceApi::class.java).proceeds(map)
            ,
            { httpData -> view.successAction(httpData, "proceeds") },
            { e -> view.failedAction(e?.message, "proceeds") })
        mDisposable.add(disposable)
    }

    /**
     * One of three disburse listings (alipay, wechat, balance) that share the paging map. They
     * differ only in the service method and the tag.
     */
    fun alipayDisburse(pageNum: Int, pageSize: Int) {
        val map = ArrayMap<String, String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        val disposable = rxKotlin(
            ApiServices.getInstance().create(UserServiceApi::class.java).alipayDisburse(map),
            { httpData -> view.successAction(httpData, "alipayDisburse") },
            { e -> view.failedAction(e?.message, "alipayDisburse") })
        mDisposable.add(disposable)
    }

    /**
     * Paging map as above, sent to the wechatDisburse endpoint.
     */
    fun wechatDisburse(pageNum: Int, pageSize: Int) {
        val map = ArrayMap<String, String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        val disposable = rxKotlin(
            ApiServices.getInstance().create(UserServiceApi::class.java).wechatDisburse(map),
            { httpData -> view.successAction(httpData, "wechatDisburse") },
            { e -> view.failedAction(e?.message, "wechatDisburse") })
        mDisposable.add(disposable)
    }

    /**
     * Paging map as above, sent to the balanceDisburse endpoint.
     */
    fun balanceDisburse(pageNum: Int, pageSize: Int) {
        val map = ArrayMap<String, String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        val disposable = rxKotlin(
            ApiServices.getInstance().create(UserServiceApi::class.java).balanceDisburse(map),
            { httpData -> view.successAction(httpData, "balanceDisburse") },
            { e -> view.failedAction(e?.message, "balanceDisburse") })
        mDisposable.add(disposable)
    }

    /**
     * Takes no parameters, so no map is built and the service method is called directly.
     */
    fun accountInfo() {
        val disposable = rxKotlin(
            ApiServices.getInstance().create(UserServiceApi::class.java).accountInfo()
            ,
            { httpData -> view.successAction(httpData, "accountInfo") },
            { e -> view.failedAction(e?.message, "accountInfo") })
        mDisposable.add(disposable)
    }

    /**
     * The category string is sent as given, under the single key "category", with no check for
     * empty text.
     */
    fun billsByCategory(category: String) {
        val map = ArrayMap<String, String>()
        map["category"] = category
        val disposable = rxKotlin(
            ApiServices.getInstance().create(UserServiceApi::class.java).billsByCategory(map)
            ,
            { httpData ->
                view.successAction(
                    httpData,
                    "billsByCategory"
                )
            }, { e -> view.failedAction(e?.message, "billsByCategory") })
        mDisposable.add(disposable)

    }

    /**
     * The authCode value goes under the key "authCode", unchanged.
     */
    fun bindAliPay(authCode: String) {
        val map = ArrayMap<String, String>()
        map["authCode"] = authCode
        val disposable = rxKotlin(ApiServices.getInstance().create(UserServiceApi::class.java).bindAliPay(map)
            ,
            { httpData -> view.successAction(httpData, "bindAliPay") },
            { e -> view.failedAction(e?.message, "bindAliPay") })
        mDisposable.add(disposable)

    }

    /**
     * Unlike bindAliPay, the value is sent under the key "code".
     */
    fun bindWechat(code: String) {
        val map = ArrayMap<String, String>()
        map["code"] = code
        val disposable = rxKotlin(ApiServices.getInstance().create(UserServiceApi::class.java).bindWechat(map)
            ,
            { httpData -> view.successAction(httpData, "bindWechat") },
            { e -> view.failedAction(e?.message, "bindWechat") })

        mDisposable.add(disposable)
    }

    /**
     * The amount is passed as the caller's string, with no numeric parsing here. A null password
     * is still stored as a key with a null value.
     */
    fun wechatWithdraw(amount: String, password: String?) {
        val map = ArrayMap<String, String?>()
        map["amount"] = amount
        map["password"] = password
        val disposable = rxKotlin(
            ApiServices.getInstance().create(UserServiceApi::class.java).wechatWithdraw(map),
            { httpData -> view.successAction(httpData, "wechatWithdraw") },
            { e -> view.failedAction(e?.message, "wechatWithdraw") })

        mDisposable.add(disposable)
    }

    /**
     * Same map layout as wechatWithdraw; only the service method and the tag differ.
     */
    fun alipayWithdraw(amount: String, password: String?) {
        val map = ArrayMap<String, String?>()
        map["amount"] = amount
        map["password"] = password
        val disposable = rxKotlin(
            ApiServices.getInstance().create(UserServiceApi::class.java).alipayWithdraw(map),
            { httpData -> view.successAction(httpData, "alipayWithdraw") },
            { e -> view.failedAction(e?.message, "alipayWithdraw") })
        mDisposable.add(disposable)

    }

    /**
     * Takes no parameters; the result arrives under the tag "aliAuthInfo".
     */
    fun aliAuthInfo() {
        val disposable = rxKotlin(ApiServices.getInstance().create(UserServiceApi::class.java).aliAuthInfo()
            ,
            { httpData -> view.successAction(httpData, "aliAuthInfo") },
            { e -> view.failedAction(e?.message, "aliAuthInfo") })
        mDisposable.add(disposable)

    }

    /**
     * All three values are sent as given. password and rePassword are not compared here, so any
     * mismatch can only be caught by the service or the view.
     */
    fun updatePwd(oldPassword: String, password: String, rePassword: String) {
        val map = ArrayMap<String, String>()
        map["oldPassword"] = oldPassword
        map["password"] = password
        map["rePassword"] = rePassword
        val disposable = rxKotlin(ApiServices.getInstance().create(UserServiceApi::class.java).updatePwd(map)
            ,
            { httpData -> view.successAction(httpData, "updatePwd") },
            { e -> view.failedAction(e?.message, "updatePwd") })
        mDisposable.add(disposable)
    }

    /**
     * The multipart file part goes straight to the service call with no map, unlike the other
     * request methods.
     */
    fun updateUserIcon(filePart: MultipartBody.Part) {
        val disposable = rxKotlin(ApiServices.getInstance().create(UserServiceApi::class.java).updateUserIcon(filePart)
            ,
            { httpData -> view.successAction(httpData, "updateUserIcon") },
            { e -> view.failedAction(e?.message, "updateUserIcon") })
        mDisposable.add(disposable)
    }

    /**
     * The user id is sent under the key "id", not "userId". A null id is still put into the map.
     */
    fun getUserInfo(userId: String?) {
        val map = ArrayMap<String, String?>()
        map["id"] = userId
        val disposable = rxKotlin(ApiServices.getInstance().create(UserServiceApi::class.java).getUserInfo(map)
            ,
            { httpData -> view.successAction(httpData, "getUserInfo") },
            { e -> view.failedAction(e?.message, "getUserInfo") })
        mDisposable.add(disposable)
    }

    /**
     * Takes no parameters. Like every other method, it reports the result to view under its own
     * name as the tag.
     */
    fun qrcode() {
        val disposable = rxKotlin(ApiServices.getInstance().create(UserServiceApi::class.java).qrcode()
            ,
            { httpData ->
                view.successAction(
                    httpData,
                    "qrcode"
                )
            }, { e -> view.failedAction(e?.message, "qrcode") })
        mDisposable.add(disposable)
    }


}
