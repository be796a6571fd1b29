/*
 * Each method returns an Observable that emits one PaymentStatus for one payment. WeChat answers
 * later: the request goes to the WeChat app, and the result is the first PaymentStatus posted on
 * RxBus afterwards. Alipay's SDK call blocks, so it runs inside fromCallable on the io scheduler.
 */
package com.hjq.base.pay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.hjq.base.pay.wechatpay.WxPayBean
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tordarix.guanggai.utils.Constants
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Starts a payment in the WeChat or Alipay app and emits its outcome once.
 */
class RxPay(private val activity: Activity) {

    /** WeChat answers through wxapi.WXPayEntryActivity, which posts a PaymentStatus on RxBus. */
    fun requestWXpay(json: String): Observable<PaymentStatus> {
        val bean = Gson().fromJson(json, WxPayBean::class.java)
        val api = WXAPIFactory.createWXAPI(activity, Constants.APP_ID, false)
        api.registerApp(Constants.APP_ID)
        val req = PayReq().apply {
            appId = Constants.APP_ID
            partnerId = bean.partnerid
            prepayId = bean.prepayid
            packageValue = bean.packageValue
            nonceStr = bean.noncestr
            timeStamp = bean.timestamp
            sign = bean.sign
        }
        // take(1) completes after the first PaymentStatus on the bus, whichever code posted it.
        // The bus keeps no past events, so only statuses posted after subscription count.
        val result = RxBus.getDefault().toFlowable(PaymentStatus::class.java).toObservable().take(1)
        // If sendReq returns false, a fixed failure status is emitted instead of waiting on the
        // bus.
        return if (api.sendReq(req)) result else Observable.just(PaymentStatus(false, "未安装微信"))
    }

    fun requestAlipay(orderInfo: String): Observable<PaymentStatus> {
        return Observable.fromCallable {
            val result = PayTask(activity).payV2(orderInfo, true)
            // Only a resultStatus of "9000" counts as success. A missing memo becomes an empty
            // message.
            PaymentStatus(result["resultStatus"] == "9000", result["memo"] ?: "")
        }.subscribeOn(Schedulers.io())
    }
}
