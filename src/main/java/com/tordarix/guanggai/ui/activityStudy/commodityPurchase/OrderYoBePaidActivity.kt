/*
 * Lists the orders for the status passed in the launching intent and turns row taps into order
 * actions. initView must run before initData, because it builds both presenters, attaches the
 * adapter and subscribes to the bus; initData then requests the list from OrderPresent. Results
 * return through successAction, keyed by action name. Payment runs as a chain: selectPayMethod,
 * then payProductOrder, then payThirdApp, then payResult. Refund, receipt confirmation and payment
 * success reload the list, while a successful cancellation closes the screen. Any action name that
 * is not matched is treated as the order list.
 */
package com.tordarix.guanggai.ui.activityStudy.commodityPurchase

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.EmptyViewHelper
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.dialog.ReceiveCodeDialogFragment
import com.hjq.base.pay.RxBus
import com.tordarix.guanggai.R
import com.tordarix.library_order.OrderToBePaidDetailActivity
import com.tordarix.mvp.ipresent.OrderPresent
import com.tordarix.mvp.ipresent.PayPresent
import com.tordarix.mvp.ipresent.PayRequest
import com.tordarix.mvp.iview.OrderModel
import com.tordarix.mvp.iview.OrderView
import com.tordarix.mvp.iview.PayResultModel
import com.tordarix.mvp.iview.PayView
import io.reactivex.functions.Consumer

class OrderYoBePaidActivity : MyActivity(), OrderView, PayView {

    var present: OrderPresent? = null
    var payPresent: PayPresent? = null
    /**
     * Status filter read from the intent and sent unchanged to getOrderList2.
     */
    var state: String? = null
    var historicalTaskAdapter: HistoricalTaskAdapter? = null
    /**
     * Used only to pick the screen title.
     */
    var stateValue: String? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_order_to_be_paid
    }

    override fun initView() {
        state = intent.getStringExtra("state")
        stateValue = intent.getStringExtra("stateValue")
        // A missing or unrecognised stateValue gives an empty title; only the first label is
        // shortened.
        setTitle(
            when (stateValue) {
                "庄主待处理订单" -> "待处理订单"
                "已完成订单" -> "已完成订单"
                "已支付订单" -> "已支付订单"
                "待支付订单" -> "待支付订单"
                "待收货订单" -> "待收货订单"
                else -> ""
            }
        )

        // Both presenters share mDisposable, so their requests are collected in the activity's
        // disposable container.
        present = OrderPresent(this, mDisposable)
        payPresent = PayPresent(this, this, mDisposable)
        // If the layout has no rcy_list, the adapter below is still created but never displayed.
        findViewById<RecyclerView>(R.id.rcy_list)?.apply {
            layoutManager = LinearLayoutManager(this@OrderYoBePaidActivity)
        }
        historicalTaskAdapter = HistoricalTaskAdapter()
        findViewById<RecyclerView>(R.id.rcy_list)?.adapter = historicalTaskAdapter


        historicalTaskAdapter!!.setOnItemClickListener { _, _, position ->
            val intent = Intent()
            intent.setClass(_mContext, OrderToBePaidDetailActivity::class.java)
            intent.putExtra("orderId", this.historicalTaskAdapter?.getItem(position)?.id)
            // Statuses "1", "7" and "88", and the string branch, add a textString extra; status
            // "7" also forwards the shipping msgCode. Any other status sends only orderId.
            when (this.historicalTaskAdapter?.getItem(position)?.status) {
                "1" -> intent.putExtra("textString", "去支付")
                "7" -> {
                    intent.putExtra("textString", "已完成订单")
                    intent.putExtra(
                        "msgCode",
                        this.historicalTaskAdapter?.getItem(position)?.shipping?.msgCode
                    )
                }
                "88" -> intent.putExtra("textString", "已支付订单")
                "庄主待处理订单" -> intent.putExtra("textString", "取消订单")
            }
            startActivity(intent)
        }
        historicalTaskAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_cancel_order -> {
                    // If there is no item or no status at that position, the elvis return ends the
                    // handler without action.
                    when (this.historicalTaskAdapter?.getItem(position)?.status ?: return@setOnItemChildClickListener) {
                        "4", "6" -> {
                            val msgCode = this.historicalTaskAdapter?.getItem(position)?.shipping?.msgCode
                            // For statuses "4" and "6" the cancel button is labelled "查看收货码", so
                            // it opens a dialog with the shipping msgCode.
                            val fragment = ReceiveCodeDialogFragment.newInstance(msgCode)
                            fragment.show(supportFragmentManager, "")
                        }
                        "1" -> {
                            // The request carries a fixed reason, and its success closes this
                            // screen instead of reloading.
                            present?.cancelDetail(this.historicalTaskAdapter?.getItem(position)?.id, "不想要了")
                        }
                    }
                }
                R.id.tv_confirm_receipt -> {
                    when (this.historicalTaskAdapter?.getItem(position)?.status ?: return@setOnItemChildClickListener) {
                        "1" -> {
                            // A null payAmount falls back to "0.01"; the reply comes back as
                            // action "selectPayMethod".
                            payPresent?.selectPayMethod(this.historicalTaskAdapter?.getItem(position)?.payAmount ?: "0.01", this.historicalTaskAdapter?.getItem(position)?.id)
                        }
                        "3" -> present?.refundOrder(this.historicalTaskAdapter?.getItem(position)?.id)
                        "4", "6" -> present?.finishShipping(this.historicalTaskAdapter?.getItem(position)?.shipping?.id)
                    }
                }
            }
        }

        // Any Intent posted to RxBus reloads the list, but only when this screen was launched with
        // actionType "订单刷新". The check reads the activity's own launch intent, not the posted one.
        val disposable = RxBus.getDefault().toFlowable(Intent::class.java).subscribe(Consumer { intent ->
            if ("订单刷新" == this.intent.getStringExtra("actionType")) {
                initData()
            }
        }, Consumer { })

        // Adding the subscription to mDisposable ties it to the same container as the presenters'
        // requests.
        mDisposable.add(disposable)
    }

    override fun initData() {
        present?.getOrderList2(_mContext, state,"")
    }

    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        // Responses with any other code are dropped here, and failedAction does nothing, so these
        // errors show no message.
        if (200 == data.code) {
            when (action) {
                "refundOrder" -> {
                    toast("申请退款成功")
                    initData()
                }
                "cancelDetail" -> {
                    toast("订单取消成功")
                    finish()
                }
                "selectPayMethod" -> {
                    if ((data.data is PayRequest)) {
                        val payRequest: PayRequest = data.data
                        // A new OrderPresent is built for this step, sharing the same mDisposable.
                        val orderPresent = OrderPresent(this, mDisposable)
                        orderPresent.payProductOrder(payRequest.payInfo, payRequest.payMethod)
                    }
                }
                "payProductOrder" -> {
                    if ((data.data is PayResultModel)) {
                        val result: PayResultModel = data.data
                        payPresent?.payThirdApp(result)
                    }
                }
                "finishShipping" -> {
                    toast("确认收货成功")
                    initData()
                }
                else ->{
                    // The unchecked cast assumes every unmatched action returns a list; any other
                    // payload throws when cast.
                    val resultList = data.data as MutableList<OrderModel?>
                    if (resultList.isNotEmpty()) {
                        historicalTaskAdapter?.setList(resultList)
                    } else {
                        // The backing list is cleared in place and the adapter notified, so old
                        // rows disappear before the empty view is set.
                        historicalTaskAdapter?.data?.clear()
                        historicalTaskAdapter?.notifyDataSetChanged()
                        EmptyViewHelper.setErrEmpty(findViewById<RecyclerView>(R.id.rcy_list), "暂无相关数据")
                    }
                }
            }
        }
    }

    /**
     * A failed payment changes nothing on screen; a successful one reloads the list.
     */
    override fun payResult(isSuccess: Boolean, payType: String?) {
        if (isSuccess) {
            toast("付款成功")
            initData()
        }
    }

    override fun failedAction(errMessage: String?, action: String) {

    }
}
