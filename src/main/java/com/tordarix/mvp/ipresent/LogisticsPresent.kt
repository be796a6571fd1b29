/*
 * Sends logistics requests to the server and routes each reply back to one LogisticsView. Every
 * method builds a LogisticsServiceApi client from ApiServices and calls one endpoint. The result
 * goes to view.successAction, or the error message goes to view.failedAction, and both carry a
 * fixed tag string. All replies share those two callbacks, so the tag is how the view tells them
 * apart. Each subscription joins the shared mDisposable, so clearing that container cancels
 * requests still in flight.
 */
package com.tordarix.mvp.ipresent

import androidx.collection.ArrayMap
import com.hjq.base.ApiServices
import com.hjq.base.utils.rxKotlin
import com.tordarix.mvp.iview.LogisticsServiceApi
import com.tordarix.mvp.iview.LogisticsView
import io.reactivex.disposables.CompositeDisposable

/**
 * 物流
 */
class LogisticsPresent(var view: LogisticsView, var mDisposable: CompositeDisposable) {
    /**
     * 常用发货地编辑
     */
    fun delivery(id: String?) {
        // The request map holds a single "id" key whose value may be null, as the parameter type
        // allows; replies are tagged "myDeliveryAddr", which the view must match.
        val disposable = ApiServices.instance.create(LogisticsServiceApi::class.java)
            .delivery(ArrayMap<String, String?>().apply { put("id", id) }).rxKotlin(
                { r -> view.successAction(r, "myDeliveryAddr") },
                { e -> view.failedAction(e?.message, "myDeliveryAddr") })
        // Adding the subscription to the shared container lets its owner dispose this request
        // together with all the others.
        mDisposable.add(disposable)
    }

    /**
     * 获取已完成的物流订单
     */
    fun myFinishShipping() {
        // A failure with no message reaches the view as null, because e?.message yields null then.
        val disposable = ApiServices.instance.create(LogisticsServiceApi::class.java)
            .myFinishShipping().rxKotlin(
                { r -> view.successAction(r, "myFinishShipping") },
                { e -> view.failedAction(e?.message, "myFinishShipping") })
        mDisposable.add(disposable)
    }

    /**
     * 获取已抢好态的物流订单
     */
    fun myGrobShipping() {
        val disposable = ApiServices.instance.create(LogisticsServiceApi::class.java)
            .myGrobShipping().rxKotlin(
                { r -> view.successAction(r, "myGrobShipping") },
                { e -> view.failedAction(e?.message, "myGrobShipping") })
        mDisposable.add(disposable)
    }

    /**
     * 获取待抢好态的物流订单
     */
    fun myShareShipping() {
        val disposable = ApiServices.instance.create(LogisticsServiceApi::class.java)
            .myShareShipping().rxKotlin(
                { r -> view.successAction(r, "myShareShipping") },
                { e -> view.failedAction(e?.message, "myShareShipping") })
        mDisposable.add(disposable)
    }

    /**
     * 获取已抢到的物流订单
     */
    fun myRobbedShipping() {
        val disposable = ApiServices.instance.create(LogisticsServiceApi::class.java)
            .myRobbedShipping().rxKotlin(
                { r -> view.successAction(r, "myRobbedShipping") },
                { e -> view.failedAction(e?.message, "myRobbedShipping") })
        mDisposable.add(disposable)
    }

    /**
     * 设置用户日运价
     */
    fun setShippingAmount(id: String) {
        // Replies here are tagged "addrDetail" rather than with the method name, so the view must
        // handle that tag.
        val disposable = ApiServices.instance.create(LogisticsServiceApi::class.java)
            .setShippingAmount(ArrayMap<String, String>().apply { put("id", id) })
            .rxKotlin(
            { r -> view.successAction(r, "addrDetail") },
            { e -> view.failedAction(e?.message, "addrDetail") })
        mDisposable.add(disposable)
    }

    /**
     * 设置物流方式
     */
    fun setShippingMethod(id: String?) {
        // Replies here are tagged "removeDetailAddress"; the view branches on this string, not on
        // the method called.
        val disposable = ApiServices.instance.create(LogisticsServiceApi::class.java)
            .setShippingMethod(ArrayMap<String, String?>().apply { put("id", id) })
            .rxKotlin(
            { r -> view.successAction(r, "removeDetailAddress") },
            { e -> view.failedAction(e?.message, "removeDetailAddress") })
        mDisposable.add(disposable)
    }
}
