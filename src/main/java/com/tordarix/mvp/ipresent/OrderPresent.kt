/*
 * Turns order actions into network requests: each method packs its arguments into an ArrayMap of
 * string fields, gets an OrderService proxy from ApiServices and calls the matching endpoint.
 * rxKotlin wires each stream so that a reply goes to view.successAction and an error's message
 * goes to view.failedAction. Each reply is tagged with a string naming the request, so one
 * OrderView can tell replies from different calls apart. Every subscription is added to the shared
 * CompositeDisposable, so its owner can cancel all pending requests together.
 */
package com.tordarix.mvp.ipresent

import android.content.Context
import android.util.ArrayMap
import com.hjq.base.ApiServices
import com.hjq.base.SpUtils
import com.hjq.base.utils.rxKotlin
import com.tordarix.mvp.iview.OrderService
import com.tordarix.mvp.iview.OrderView
import io.reactivex.disposables.CompositeDisposable

/**
 * Both constructor values are mutable properties. The callbacks read view only when a reply
 * arrives, so replacing it also redirects replies still in flight, while mDisposable is read when
 * each request starts.
 */
class OrderPresent(var view: OrderView, var mDisposable: CompositeDisposable) {

    fun getOrderList(context: Context, status: String?, shippingMethod: String?) {
        val map = ArrayMap<String, String>()
        map["status"] = status
        // The user id is read from SpUtils on every call rather than cached, so a change to the
        // stored id affects the next request.
        map["userId"] = SpUtils.getString(context, "userId")
        map["shippingMethod"] = shippingMethod
        val disposable = ApiServices.getInstance().create(OrderService::class.java).getOrderList(map).rxKotlin(
            next = { view.successAction(it, "getOrderList") },
            error = { view.failedAction(it?.message, "getOrderList")},
        )
        // Without this add, the subscription could not be cancelled through the shared container
        // and its callbacks could still reach the view later.
        mDisposable.add(disposable)
    }

    /**
     * Builds the same three fields as getOrderList but calls the getOrderList2 endpoint.
     */
    fun getOrderList2(context: Context, status: String?, shippingMethod: String?) {
        val map = ArrayMap<String, String>()
        map["status"] = status
        map["userId"] = SpUtils.getString(context, "userId")
        map["shippingMethod"] = shippingMethod
        val disposable = ApiServices.getInstance().create(OrderService::class.java).getOrderList2(map).rxKotlin(
            next = { view.successAction(it, "getOrderList2") },
            error = { view.failedAction(it?.message, "getOrderList2")},
        )
        mDisposable.add(disposable)

    }


    /**
     * Sends the same query to the same getOrderList2 endpoint as getOrderList2. Only the tag
     * passed to the view differs, so the view receives "getOrderList22" for these replies.
     */
    fun getOrderList22(context: Context, status: String?, shippingMethod: String?) {
        val map = ArrayMap<String, String>()
        map["status"] = status
        map["userId"] = SpUtils.getString(context, "userId")
        map["shippingMethod"] = shippingMethod
        val disposable = ApiServices.getInstance().create(OrderService::class.java).getOrderList2(map).rxKotlin(
            next = { view.successAction(it, "getOrderList22") },
            error = { view.failedAction(it?.message, "getOrderList22")},
        )
        mDisposable.add(disposable)
    }

    /**
     * 申请退款
     */
    fun refundOrder(orderId: String?) {
        val map = ArrayMap<String, String>()
        // The map holds only the order id; nothing else about the refund is sent.
        map["orderId"] = orderId
        val disposable = ApiServices.getInstance().create(OrderService::class.java).refundOrder(map).rxKotlin(
            next = { view.successAction(it, "refundOrder") },
            error = { view.failedAction(it?.message, "refundOrder")},
        )
        mDisposable.add(disposable)

    }

    fun finishShipping(shippingId: String?) {
        val map = ArrayMap<String, String>()
        map["shippingId"] = shippingId
        val disposable = ApiServices.getInstance().create(OrderService::class.java).finishShipping(map).rxKotlin(
            next = { view.successAction(it, "finishShipping") },
            error = { view.failedAction(it?.message, "finishShipping")},
        )
        mDisposable.add(disposable)

    }

    /**
     * The amount is passed through as given, with no parsing or range check in this method.
     */
    fun updateAmount(orderId: String?, amount: String?) {
        val map = ArrayMap<String, String>()
        map["orderId"] = orderId
        map["amount"] = amount

        val disposable = ApiServices.getInstance().create(OrderService::class.java).updateAmount(map).rxKotlin(
            next = { view.successAction(it, "updateAmount") },
            error = { view.failedAction(it?.message, "updateAmount")},
        )
        mDisposable.add(disposable)
    }


    fun payProductOrder(orderId: String?, payMethod: Int) {
        val map = ArrayMap<String, String>()
        map["orderId"] = orderId
        // The map holds strings, so the Int is converted first; for example, payMethod 2 is sent
        // as "2".
        map["payMethod"] = payMethod.toString()

        val disposable = ApiServices.getInstance().create(OrderService::class.java).payProductOrder(map).rxKotlin(
            next = {
                it.data.payMethod = payMethod
                view.successAction(it, "payProductOrder")

            },
            error = { view.failedAction(it?.message, "payProductOrder")},
        )
        mDisposable.add(disposable)
    }

    fun payTaskDeposit(payAmount: String?, payMethod: Int, taskId: String?) {
        val map = ArrayMap<String, String>()
        map["taskId"] = taskId
        map["payMethod"] = payMethod.toString()
        // The amount goes into the map under "payAmount", next to the task id and the payment
        // method as a string.
        map["payAmount"] = payAmount.toString()

        val disposable = ApiServices.getInstance().create(OrderService::class.java).payTaskDeposit(map).rxKotlin(
            next = {
                it.data.payMethod = payMethod
                view.successAction(it, "payTaskDeposit")

            },
            error = { view.failedAction(it?.message, "payTaskDeposit") },
        )
        mDisposable.add(disposable)
    }

    /**
     * Unlike the other methods here, orderId is non-null. The endpoint is getOrdersIdDetail, but
     * the tag is "getOrderDetails".
     */
    fun getOrderDetails(orderId: String) {
        val map = ArrayMap<String, String>()
        map["orderId"] = orderId
        val disposable = ApiServices.getInstance().create(OrderService::class.java).getOrdersIdDetail(map).rxKotlin(
            next = { view.successAction(it, "getOrderDetails") },
            error = { view.failedAction(it?.message, "getOrderDetails")},
        )
        mDisposable.add(disposable)
    }


    fun cancelDetail(orderId: String?, cause: String?) {
        val map = ArrayMap<String, String>()
        map["orderId"] = orderId
        // The cancellation reason is sent under the "cause" key together with the order id.
        map["cause"] = cause
        val disposable = ApiServices.getInstance().create(OrderService::class.java).cancelDetail(map).rxKotlin(
            next = { view.successAction(it, "cancelDetail") },
            error = { view.failedAction(it?.message, "cancelDetail")},
        )
        mDisposable.add(disposable)
    }


}
