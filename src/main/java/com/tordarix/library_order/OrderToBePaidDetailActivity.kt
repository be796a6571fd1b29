/*
 * Shows one order's details and picks the action buttons for it from the order's status code. It
 * also runs the payment, refund, cancel and receipt requests those buttons start. initView reads
 * the order id and a fallback code from the Intent and builds both presenters on the shared
 * mDisposable. initData then requests the details, and every successful reply comes back through
 * successAction, which dispatches on the action name. Payment takes several hops: selectPayMethod
 * yields a PayRequest, payProductOrder yields a PayResultModel that goes to payThirdApp, and a
 * successful payResult closes the screen.
 */
package com.tordarix.library_order

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.dialog.ReceiveCodeDialogFragment
import com.hjq.base.pay.RxBus
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.mvp.ipresent.OrderPresent
import com.tordarix.mvp.ipresent.PayPresent
import com.tordarix.mvp.ipresent.PayRequest
import com.tordarix.mvp.iview.OrderItemBean
import com.tordarix.mvp.iview.OrderView
import com.tordarix.mvp.iview.PayResultModel
import com.tordarix.mvp.iview.PayView

/**
 * Both presenters get this activity as their view, so order and payment replies are handled by the
 * same successAction.
 */
class OrderToBePaidDetailActivity : MyActivity(), OrderView, PayView {

    /**
     * Stays null when the Intent has no "orderId" extra, and initData then sends no request.
     */
    var orderId: String? = null
    var present: OrderPresent? = null
    var payPresent: PayPresent? = null
    /**
     * Fallback code for the receive-code dialog, used only when the loaded order's shipping has no
     * msgCode of its own.
     */
    var msgCode: String? = null
    override fun getLayoutId(): Int = R.layout.activity_order_details
    override fun initView() {
        setRightTitle("修改")
        setTitle("订单详情")
        orderId = intent.getStringExtra("orderId")
        msgCode = intent.getStringExtra("msgCode")
        // Both presenters share the base activity's mDisposable, so they must be created here
        // before initData sends any request.
        present = OrderPresent(this, mDisposable)
        payPresent = PayPresent(this, this, mDisposable)
    }

    override fun initData() {
        // Loads nothing if the starting Intent has no "orderId" extra. It runs again after confirming
        // receipt so the new status is shown.
        present?.getOrderDetails(orderId ?: return)
    }

    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        // Replies with any code other than 200 are dropped, with no toast and no change to the
        // views.
        if (200 == data.code) {
            when (action) {
                "selectPayMethod" -> {
                    val payRequest = data.data
                    // A payload that is not a PayRequest is skipped, so the payment chain stops
                    // quietly.
                    if (payRequest is PayRequest) {
                        // A new OrderPresent is built here instead of reusing present, with the
                        // same view and mDisposable.
                        OrderPresent(this, mDisposable)
                            .payProductOrder(payRequest.payInfo, payRequest.payMethod)
                    }
                }
                "payProductOrder" -> {
                    val payResultModel = data.data
                    if (payResultModel is PayResultModel) {
                        payPresent?.payThirdApp(payResultModel)
                    }
                }
                "refundOrder" -> {
                    toast("申请退款成功")
                    // A refund closes the screen instead of reloading it, and so does a cancel
                    // below.
                    finish()
                }
                "finishShipping" -> {
                    toast("确认收货成功")
                    // Reloads the details so the buttons are redrawn for the new status.
                    initData()
                }
                "cancelDetail" -> {
                    toast("订单取消成功")
                    finish()
                }
                else -> {
                    // Every other action name, including the details load, is handled as order
                    // data, and a payload that is not an OrderItemBean is ignored.
                    val orderItemBean = data.data
                    if (orderItemBean is OrderItemBean) {
                        findViewById<TextView>(R.id.tv_name).text = orderItemBean.name
                        // Only the first order line is shown; if orderDetails is null, the
                        // safe-call chain yields null and toString() displays the text "null".
                        findViewById<TextView>(R.id.tv_price1).text =
                            orderItemBean.orderDetails?.get(0)?.price.toString()
                        findViewById<TextView>(R.id.tv_price2).text = orderItemBean.payAmount
                        findViewById<TextView>(R.id.tv_time).text =
                            DateTimeUtils.dealDateFormat(orderItemBean.createdAt)
                        findViewById<TextView>(R.id.tv_num).text =
                            "X " + orderItemBean.orderDetails?.get(0)?.goodsCount

                        // Status is compared as a string. Each branch sets only the views it
                        // touches, so text, visibility, enabled state and listeners from an
                        // earlier render stay unless a branch overwrites them.
                        when (orderItemBean.status) {
                            "1" -> {
                                //去支付、取消订单
                                val stayPay = findViewById<TextView>(R.id.tv_confirm_receipt)
                                stayPay.text = "去支付"
                                stayPay.setOnClickListener {
                                    // Starts the payment chain, which continues in the
                                    // selectPayMethod and payProductOrder branches above.
                                    payPresent?.selectPayMethod(
                                        orderItemBean.payAmount,
                                        orderItemBean.id
                                    )
                                }

                                findViewById<TextView>(R.id.tv_cancel).setVisibility(View.VISIBLE)
                                findViewById<TextView>(R.id.tv_cancel).text = "取消订单"
                                findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object :
                                    View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        // The cancel reason sent is always the same fixed text.
                                        present?.cancelDetail(orderItemBean.id, "不想要了")
                                    }
                                })
                            }
                            "2" -> {
                                // INVISIBLE hides the button but keeps its space in the layout,
                                // and status "7" does the same.
                                findViewById<TextView>(R.id.tv_confirm_receipt).visibility =
                                    View.INVISIBLE
                            }
                            "3" -> {
                                //申请退款
                                val tvConfirmReceipt: TextView =
                                    findViewById<TextView>(R.id.tv_confirm_receipt)
                                tvConfirmReceipt.text = "申请退款"
                                tvConfirmReceipt.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        present?.refundOrder(orderItemBean.id)
                                    }

                                })
                            }
                            "4" -> {
                                //确认收货、查看收货码均不可点击
                                val tvConfirmReceipt: TextView =
                                    findViewById<TextView>(R.id.tv_confirm_receipt)
                                tvConfirmReceipt.text = "确认收货"
                                // For status "4" both buttons are shown with their labels, but
                                // both are disabled.
                                tvConfirmReceipt.setEnabled(false)
                                val tvCancel: TextView =
                                    findViewById<TextView>(R.id.tv_cancel)
                                tvCancel.text = "查看收货码"
                                tvCancel.setVisibility(View.VISIBLE)
                                tvCancel.setEnabled(false)
                            }
                            "5" -> {
                                //查看验证码
                                val tvConfirmReceipt =
                                    findViewById<TextView>(R.id.tv_confirm_receipt)
                                tvConfirmReceipt.text = "查看验证码"
                                tvConfirmReceipt.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        val dialogFragment =
                                            ReceiveCodeDialogFragment.newInstance(orderItemBean.shipping?.msgCode ?: msgCode)
                                        dialogFragment.show(
                                            supportFragmentManager,
                                            ""
                                        )
                                    }
                                })
                            }
                            "6" -> {
                                //确认收货
                                val tvConfirmReceipt: TextView =
                                    findViewById<TextView>(R.id.tv_confirm_receipt)
                                tvConfirmReceipt.text = "确认收货"
                                tvConfirmReceipt.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        // Receipt is confirmed with the shipping id when there is
                                        // one, otherwise with the order id.
                                        present?.finishShipping(orderItemBean.shipping?.id ?: orderItemBean.id)
                                    }

                                })

                                val tvCancel: TextView =
                                    findViewById<TextView>(R.id.tv_cancel)
                                tvCancel.text = "查看收货码"
                                tvCancel.setVisibility(View.VISIBLE)
                                tvCancel.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        val dialogFragment =
                                            ReceiveCodeDialogFragment.newInstance(orderItemBean.shipping?.msgCode ?: msgCode)
                                        dialogFragment.show(
                                            supportFragmentManager,
                                            ""
                                        )
                                    }
                                })
                            }
                            "7" -> {
                                findViewById<TextView>(R.id.tv_confirm_receipt).visibility =
                                    View.INVISIBLE
                            }
                            "9" -> {
                                //已经取消
                                findViewById<TextView>(R.id.tv_confirm_receipt).text =
                                    "已经取消"
                            }
                            else -> findViewById<TextView>(R.id.tv_confirm_receipt).text =
                                orderItemBean.status
                        }
                        val ivChat = findViewById<ImageView>(R.id.iv_chat)
                        // The safe call skips the listener if the layout has no iv_chat. The chat
                        // route receives the order's creator as target and nickName as title.
                        ivChat?.setOnClickListener {
                            ARouter.getInstance()
                                .build("/main/chat")
                                .withString("targetId", orderItemBean.creator)
                                .withString("conv_title", orderItemBean.nickName)
                                .navigation()
                        }
                    }
                }

            }
        }
    }

    /**
     * Failures are ignored: no message is shown and the screen stays as it was.
     */
    override fun failedAction(errMessage: String?, action: String) {
    }

    override fun payResult(isSuccess: Boolean, payType: String?) {
        // An unsuccessful payment does nothing, leaving the screen open with no message.
        if (isSuccess) {
            toast("付款成功")
            // Posts an Intent tagged with an actionType through RxBus before closing, so RxBus
            // subscribers can react to the payment.
            RxBus.getDefault().post(Intent().putExtra("actionType", "订单刷新"))
            finish()
        }
    }
}
