/*
 * Sends delivery and shipping requests to a remote API and passes each result back to a view.
 * Every public method follows the same path: put the inputs into an ArrayMap of string fields, get
 * a DeliveryServiceApi from the ApiServices singleton, call one endpoint, and subscribe through
 * rxKotlin. On success the view's successAction receives the response; on failure failedAction
 * receives the error message. Both carry a string tag naming the operation. Each subscription goes
 * into the shared CompositeDisposable, so the caller decides when pending requests are dropped.
 */
package com.tordarix.mvp.ipresent

import androidx.collection.ArrayMap
import com.hjq.base.ApiServices
import com.hjq.base.utils.rxKotlin
import com.tordarix.mvp.iview.DeliveryServiceApi
import com.tordarix.mvp.iview.DeliveryView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The caller supplies both the view and the CompositeDisposable. Clearing or disposing that
 * composite cancels every request started here, and their callbacks then never reach the view.
 */
class DeliveryPresent(var view: DeliveryView, var mDisposable: CompositeDisposable) {

    fun delivery(
        amount: String,
        orderId: String?,
        shippingAt: String,
        shippingMethod: String
    ) {
        // The map keys are the field names the endpoint receives. Values are typed String? so a
        // null orderId can be put in unchanged.
        val map = ArrayMap<String, String?>()
        map["amount"] = amount
        map["orderId"] = orderId
        map["shippingAt"] = shippingAt
        map["shippingMethod"] = shippingMethod
        // The response arrives in next, and error only supplies its message, which may be null.
        // The tag lets one view tell apart which request answered.
        val disposable: Disposable = ApiServices.getInstance()
            .create(DeliveryServiceApi::class.java)
            .delivery(map).rxKotlin(next = {
                view.successAction(it, "delivery")
            }, error = {
                view.failedAction(it?.message, "delivery")
            })

        // Without this, the request would keep running after the caller cleared its composite, and
        // could still call back into the view.
        mDisposable.add(disposable)
    }

    /**
     * This request takes no parameters, so no field map is built.
     */
    fun aroundShippings() {

        val disposable: Disposable = ApiServices.getInstance()
            .create(DeliveryServiceApi::class.java)
            .aroundShippings().rxKotlin(next = {
                view.successAction(it, "aroundShippings")
            }, error = {
                view.failedAction(it?.message, "aroundShippings")
            })

        mDisposable.add(disposable)
    }


    /**司机确认支付 订单*/
    fun payDelivery(orderId: String?, payMethod: Int) {

        // The same id is sent under both "orderId" and "shippingId". The Int pay method is sent as
        // its decimal string, so 2 becomes "2".
        val map = ArrayMap<String, String?>()
        map["orderId"] = orderId
        map["shippingId"] = orderId
        map["payMethod"] = payMethod.toString()

        val disposable: Disposable = ApiServices.getInstance()
            .create(DeliveryServiceApi::class.java)
            .payDelivery(map).rxKotlin(next = {
                it.data.payMethod = payMethod
                view.successAction(it, "payDelivery")
            }, error = {
                view.failedAction(it?.message, "payDelivery")
            })
        mDisposable.add(disposable)
    }


    fun deliveryVcode(orderId: String?, payMethod: Int) {

        // This builds the same three fields as payDelivery, but the success path passes the
        // response on unchanged.
        val map = ArrayMap<String, String?>()
        map["orderId"] = orderId
        map["shippingId"] = orderId
        map["payMethod"] = payMethod.toString()


        val disposable: Disposable = ApiServices.getInstance()
            .create(DeliveryServiceApi::class.java)
            .deliveryVcode(map).rxKotlin(next = {
                view.successAction(it, "deliveryVcode")
            }, error = {
                view.failedAction(it?.message, "deliveryVcode")
            })

        mDisposable.add(disposable)
    }

    fun confirmReceive(orderId: String?, msgCode: String?) {

        // The order id is again duplicated under "shippingId", alongside the code the user
        // entered.
        val map = ArrayMap<String, String?>()
        map["orderId"] = orderId
        map["shippingId"] = orderId
        map["msgCode"] = msgCode
        val disposable: Disposable = ApiServices.getInstance()
            .create(DeliveryServiceApi::class.java)
            .confirmReceive(map).rxKotlin(next = {
                view.successAction(it, "confirmReceive")
            }, error = {
                view.failedAction(it?.message, "confirmReceive")
            })

        mDisposable.add(disposable)
    }


    fun startDelivery(orderId: String?, payMethod: String) {

        // payMethod is already a String here and is sent as given, with no "shippingId" field.
        val map = ArrayMap<String, String?>()
        map["orderId"] = orderId
        map["payMethod"] = payMethod
        val disposable: Disposable = ApiServices.getInstance()
            .create(DeliveryServiceApi::class.java)
            .startDelivery(map).rxKotlin(next = {
                view.successAction(it, "startDelivery")
            }, error = {
                view.failedAction(it?.message, "startDelivery")
            })
        mDisposable.add(disposable)
    }


    fun shippingDetail(shippingId: String?, payMethod: String) {
        val map = ArrayMap<String, String?>()
        // The id is sent only as "shippingId" here.
        map["shippingId"] = shippingId
        map["payMethod"] = payMethod
        val disposable: Disposable = ApiServices.getInstance()
            .create(DeliveryServiceApi::class.java)
            .shippingDetail(map).rxKotlin(next = {
                view.successAction(it, "shippingDetail")
            }, error = {
                view.failedAction(it?.message, "shippingDetail")
            })

        mDisposable.add(disposable)
    }

    fun shippingDetailByOrder(orderId: String?, payMethod: String) {
        // This uses the order id instead of a shipping id.
        val map = ArrayMap<String, String?>()
        map["orderId"] = orderId
        map["payMethod"] = payMethod
        val disposable: Disposable = ApiServices.getInstance()
            .create(DeliveryServiceApi::class.java)
            .shippingDetailByOrder(map).rxKotlin(next = {
                view.successAction(it, "shippingDetail")
            }, error = {
                view.failedAction(it?.message, "shippingDetail")
            })

        mDisposable.add(disposable)
    }

    fun cancelShipping(shippingId: String?) {
        // Only the shipping id is sent.
        val map = ArrayMap<String, String?>()
        map["shippingId"] = shippingId
        val disposable: Disposable = ApiServices.getInstance()
            .create(DeliveryServiceApi::class.java)
            .cancelShipping(map).rxKotlin(next = {
                view.successAction(it, "cancelShipping")
            }, error = {
                view.failedAction(it?.message, "cancelShipping")
            })

        mDisposable.add(disposable)
    }

    fun setShippingAmount(shippingId: String?, amount: String) {
        // The amount string is forwarded as given, with no parsing or range check here.
        val map = ArrayMap<String, String?>()
        map["shippingId"] = shippingId
        map["amount"] = amount
        val disposable: Disposable = ApiServices.getInstance()
            .create(DeliveryServiceApi::class.java)
            .setShippingAmount(map).rxKotlin(next = {
                view.successAction(it, "setShippingAmount")
            }, error = {
                view.failedAction(it?.message, "setShippingAmount")
            })

        mDisposable.add(disposable)
    }


    fun grabShipping(shippingId: String?) {
        // Only the shipping id is sent, with its own "grabShipping" tag.
        val map = ArrayMap<String, String?>()
        map["shippingId"] = shippingId
        val disposable: Disposable = ApiServices.getInstance()
            .create(DeliveryServiceApi::class.java)
            .grabShipping(map).rxKotlin(next = {
                view.successAction(it, "grabShipping")
            }, error = {
                view.failedAction(it?.message, "grabShipping")
            })

        mDisposable.add(disposable)
    }

    fun pickUpGoods(orderId: String?) {
        val map = ArrayMap<String, String?>()
        // As in payDelivery and confirmReceive, the one id fills both "orderId" and "shippingId".
        map["orderId"] = orderId
        map["shippingId"] = orderId
        val disposable: Disposable = ApiServices.getInstance()
            .create(DeliveryServiceApi::class.java)
            .pickUpGoods(map).rxKotlin(next = {
                view.successAction(it, "pickUpGoods")
            }, error = {
                view.failedAction(it?.message, "pickUpGoods")
            })

        mDisposable.add(disposable)
    }
}
