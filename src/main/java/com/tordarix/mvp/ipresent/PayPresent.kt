/*
 * Runs an Activity's payment flow. A choice dialog turns the user's pick into a PayRequest, which
 * goes to the view. The view later passes the server's PayResultModel to payThirdApp, which
 * settles a balance payment directly or hands off to Alipay or WeChat through RxPay. Results come
 * back on the main thread through view.payResult. Each subscription is added to the shared
 * CompositeDisposable so its owner can dispose it. showPayResult shows the outcome and, on
 * confirm, finishes the Activity with result code 101.
 */
package com.tordarix.mvp.ipresent

import android.app.Activity
import android.util.Log
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.hjq.base.BaseDialog
import com.hjq.base.HttpData
import com.hjq.base.MessageDialog
import com.hjq.base.SelectDialog
import com.hjq.base.pay.RxPay
import com.hjq.base.pay.wechatpay.WxPayBean
import com.tordarix.mvp.R
import com.tordarix.mvp.iview.PayResultModel
import com.tordarix.mvp.iview.PayView
import com.tencent.mm.opensdk.modelpay.PayReq
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.HashMap

class PayPresent(var  view: PayView, var  context: Activity , var  mDisposable: CompositeDisposable) {

    //选择支付方式
    fun selectPayMethod(payAmount: String?, payId: String?) {

        SelectDialog.Builder(context)
                .setTitle("请选择支付方式")
                .setList("支付宝", "微信", "余额")
                .setSingleSelect()
                .setSelect(0)
                .setListener(object : SelectDialog.OnListener<String> {

                    override fun onSelected(dialog: BaseDialog, data: HashMap<Int, String>) {
                        var payMethod = 0;
                        // With single select the map should hold one entry; the loop keeps the
                        // last key it sees, and an empty map leaves 0.
                        for (index in data.keys) {
                            payMethod = index
                        }
                        // Turns the zero-based list index into PayRequest's codes: index 0 gives 1
                        // (Alipay), 1 gives 2 (WeChat), 2 gives 3 (balance); an empty selection
                        // also yields 1.
                        payMethod++
                        view.successAction(HttpData(200, "payMethod", PayRequest(payMethod, payAmount, payId)), "selectPayMethod")
                    }

                    // Cancelling only shows a toast; the view gets no callback.
                    override fun onCancel(dialog: BaseDialog) {
                        ToastUtils.showShort("取消支付")

                    }

                }).show()
    }

    fun payThirdApp(payResultModel: PayResultModel) {
        when {
            // Balance (3) is settled by the server's reply itself; only 1 goes to Alipay, 2 to WeChat.
            payResultModel.payMethod == 3 -> view.payResult(true, "balance")
            // Any code other than 1 or 3, not just 2, reaches the else branch and is paid through
            // WeChat.
            payResultModel.payMethod == 1 ->
                //支付宝
                aliPay(payResultModel.sign)
            else ->
                //微信
                wxPay(payResultModel)
        }
    }

    fun wxPay(payResultModel: PayResultModel) {
        val payReq = PayReq()
        payReq.appId = payResultModel.appId
        payReq.partnerId = payResultModel.partnerId
        payReq.prepayId = payResultModel.prepayId
        payReq.packageValue = payResultModel.packAge
        payReq.nonceStr = payResultModel.nonceStr
        payReq.timeStamp = payResultModel.timestamp
        payReq.sign = payResultModel.sign
        // The bean uses the literal package "Sign=WXPay" instead of packAge and is sent to RxPay
        // as JSON.
        val wxPayBean = WxPayBean(payResultModel.partnerId, payReq.prepayId, "Sign=WXPay", payReq.nonceStr, payReq.timeStamp, payReq.sign)
        val disposable = RxPay(context)
                .requestWXpay(Gson().toJson(wxPayBean))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.e("accept:WX", it.toString())
                    view.payResult(it.isStatus, "wxPay")

                }, {
                    Log.e("accept:WX ", it.toString())
                    view.payResult(false, "wxPay")

                })
        // Registering the subscription lets the owner's clear or dispose cut off late callbacks.
        mDisposable.add(disposable)

    }

    //发起支付宝支付
    fun aliPay(orderInfo: String) {
        // orderInfo is the already-signed order string (the model's sign field), passed through
        // unchanged.
        val disposable = RxPay(context)
                .requestAlipay(orderInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.e("accept:Ali", "accept: $it")
                    view.payResult(it.isStatus, "aliPay")

                }, {
                    Log.i("accept:Ali", "accept: $it")
                    view.payResult(false, "aliPay")//支付失败
                })
        mDisposable.add(disposable)
    }


    fun showPayResult(isStatus: Boolean, returnCode: String?) {
        MessageDialog.Builder(context)
                .setMessage(if (isStatus) "支付成功" else "支付失败")
                .setConfirm(context.getString(R.string.common_confirm))
                .setCancel(context.getString(R.string.common_cancel))
                .setListener(object : MessageDialog.OnListener {

                    // Confirm finishes the Activity with 101 whether the payment succeeded or
                    // failed.
                    override fun onConfirm(dialog: BaseDialog) {
                        context.setResult(101)
                        context.finish()
                    }


                    override fun onCancel(dialog: BaseDialog) {
                    }

                }).show()
    }

}
