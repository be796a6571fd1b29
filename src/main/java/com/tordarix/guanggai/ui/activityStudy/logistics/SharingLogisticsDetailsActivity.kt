/*
 * Shows one shared-logistics shipment and sets up its two action buttons, tv_1 and tv_2, from the
 * list the user came from and the shipment's state code. initView reads the list label, shipment
 * id and state through getString and creates the delivery and pay presenters, which report back to
 * this activity. initData then requests the shipment detail and wires the buttons, so it depends
 * on initView having run first. Every presenter result arrives in successAction, keyed by an
 * action string: the detail response fills the screen and the fields used later for payment, and
 * payment runs as selectPayMethod, then payDelivery, then payThirdApp, ending in payResult.
 */
package com.tordarix.guanggai.ui.activityStudy.logistics

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.hjq.base.HttpData
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.dialog.UpdateFeeDialogFragment
import com.tordarix.mvp.iview.ShippingDetailModel

/**
 * Acts as the view for both presenters, so the success and failure callbacks of every delivery and
 * pay request arrive here.
 */
class SharingLogisticsDetailsActivity : com.hjq.base.MyActivity(), com.tordarix.mvp.iview.DeliveryView, com.tordarix.mvp.iview.PayView {
    /**
     * Chooses the branch in initData, and successAction compares it with the completed-list label
     * to decide whether tv_3 is shown.
     */
    var listLabel : String? = null
    var deliveryPresent : com.tordarix.mvp.ipresent.DeliveryPresent? = null
    var payPresent : com.tordarix.mvp.ipresent.PayPresent? = null
    var shippingId: String? = null
    /**
     * Shipment id taken from the detail response. In the pending-order branch, shippingId is sent
     * to shippingDetailByOrder, and the pay button uses this value instead.
     */
    var realShipingId : String? = null
    var shipState: String? = null
    /**
     * Set only when the detail response already carries an order.
     */
    var realOrderId : String? = null
    /**
     * Filled only when a detail response arrives, so a pay tap before then passes null as the
     * amount.
     */
    var realPayAmount : String? = null
    var deliveryPhone : String? = null
    var deliveryName : String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_sharing_of_logistics
    }

    override fun initView() {
        setTitle("共享物流订单")
        listLabel = getString("param1")

        // Both presenters get the shared mDisposable, and PayPresent also gets this screen as a
        // plain Activity.
        deliveryPresent = com.tordarix.mvp.ipresent.DeliveryPresent(this, mDisposable)
        payPresent = com.tordarix.mvp.ipresent.PayPresent(this, getActivity() as android.app.Activity, mDisposable)

        shippingId = getString("param2")
        shipState = getString("ShipState")
    }

    override fun initData() {
        when(listLabel) {
            "待处理订单-共享物流单" -> {
                // In the pending-order branch, only state "2" gets a pay action. Every other state
                // disables tv_1, and tv_2 is hidden in both cases, so the button text comes from
                // the layout.
                deliveryPresent?.shippingDetailByOrder(shippingId, "")
                when(shipState) {
                    "2" -> {
                        findViewById<TextView>(R.id.tv_1).setEnabled(true)
                        findViewById<TextView>(R.id.tv_1).setOnClickListener(object: View.OnClickListener {
                            override fun onClick(v: View) {
                                // Reads the two real* fields when tapped, not when wired, so the
                                // values from the most recent detail response are used.
                                payPresent?.selectPayMethod(realPayAmount, realShipingId)
                            }
                        })
                        findViewById<TextView>(R.id.tv_2).setVisibility(View.GONE)
                    }
                    else -> {
                        findViewById<TextView>(R.id.tv_1).setEnabled(false)
                        findViewById<TextView>(R.id.tv_2).setVisibility(View.GONE)
                   }
                }


            }
            //我抢到的
            "我抢到的物流单" -> {
                // For a shipment the user grabbed: state "1" offers pick-up or cancel, state "2"
                // only relabels tv_1, and state "3" lets the user enter the receipt code.
                deliveryPresent?.shippingDetail(shippingId, "")
                when(shipState) {
                    "1" -> {
                        findViewById<TextView>(R.id.tv_1).setText("取货")
                        findViewById<TextView>(R.id.tv_1).setOnClickListener(object: View.OnClickListener {
                            override fun onClick(v: View) {
                                deliveryPresent?.pickUpGoods(shippingId)
                            }
                        })
                        findViewById<TextView>(R.id.tv_2).setText("取消订单")
                        findViewById<TextView>(R.id.tv_2).setOnClickListener(object: View.OnClickListener {
                            override fun onClick(v: View) {
                                deliveryPresent?.cancelShipping(shippingId)
                            }
                        })
                    }
                     "2" -> {
                         // In state "2" no click listener is attached to tv_1 in this branch.
                         findViewById<TextView>(R.id.tv_1).setText("输入收货码")
                         findViewById<TextView>(R.id.tv_1).setVisibility(View.VISIBLE)
                         findViewById<TextView>(R.id.tv_2).setText("取消订单")
                     findViewById<TextView>(R.id.tv_2).setVisibility(View.GONE)
                     }
                    "3" -> {
                         findViewById<TextView>(R.id.tv_1).setText("输入收货码")
                         findViewById<TextView>(R.id.tv_1).setVisibility(View.VISIBLE)
                         findViewById<TextView>(R.id.tv_2).setText("取消订单")
                         findViewById<TextView>(R.id.tv_2).setVisibility(View.GONE)
                         findViewById<TextView>(R.id.tv_1).setOnClickListener(object: View.OnClickListener {
                             override fun onClick(v: View) {
                                 // The dialog passes the entered code to its callback as it, which
                                 // is sent with shippingId to confirmReceive. On success,
                                 // successAction shows a toast and closes the screen.
                                 val inputVerificationCodeDialogFragment = com.tordarix.library_logistics.view.InputVerificationCodeDialogFragment.newInstance()
                                 inputVerificationCodeDialogFragment.setOnclick {
                                     deliveryPresent?.confirmReceive(shippingId, it)
                                 }
                                 inputVerificationCodeDialogFragment.show(getSupportFragmentManager(), "")
                             }

                         })
                     }
                }
            }
            "我发出的待抢物流单" -> {
                // For a shipment the user sent that is still waiting to be grabbed: state "1"
                // offers cancel or a fee change, and state "2" offers payment.
                deliveryPresent?.shippingDetail(shippingId, "")
                when(shipState) {
                    "1" -> {
                        findViewById<TextView>(R.id.tv_1).setText("取消订单")
                        findViewById<TextView>(R.id.tv_1).setOnClickListener(object: View.OnClickListener {
                            override fun onClick(v: View) {
                                deliveryPresent?.cancelShipping(shippingId)
                            }
                        })
                        findViewById<TextView>(R.id.tv_2).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tv_2).setText("修改物流费")
                        findViewById<TextView>(R.id.tv_2).setOnClickListener(object: View.OnClickListener {
                            override fun onClick(v: View) {
                                val updateFeeDialogFragment = UpdateFeeDialogFragment.newInstance()
                                updateFeeDialogFragment.setOnclick {
                                    // The new fee comes from the dialog. On success, successAction
                                    // calls initData again, which reloads the detail and rewires
                                    // both buttons.
                                    deliveryPresent?.setShippingAmount(shippingId, it)
                                }
                                updateFeeDialogFragment.show(getSupportFragmentManager(), "")
                            }
                        })
                    }
                    "2" -> {
                        findViewById<TextView>(R.id.tv_1).setText("发货")
                        findViewById<TextView>(R.id.tv_1).setEnabled(true)
                        findViewById<TextView>(R.id.tv_1).setOnClickListener(object: View.OnClickListener {
                            override fun onClick(v: View) {
                                // This branch pays with the shippingId from the launch extras, not
                                // with realShipingId from the response.
                                payPresent?.selectPayMethod(realPayAmount, shippingId)
                            }
                        })
                        findViewById<TextView>(R.id.tv_2).setVisibility(View.INVISIBLE)
                    }
                }
            }
            "我发出的已抢物流单" -> {
                // For a sent shipment that has been grabbed: state "1" disables shipping and
                // allows cancel only, state "2" allows payment, and state "3" disables tv_1 and
                // hides tv_2.
                deliveryPresent?.shippingDetail(shippingId, "")
                when(shipState) {
                    "1" -> {
                        findViewById<TextView>(R.id.tv_1).setText("发货")
                        findViewById<TextView>(R.id.tv_1).setEnabled(false)
                        findViewById<TextView>(R.id.tv_2).setText("取消订单")
                        findViewById<TextView>(R.id.tv_2).setOnClickListener(object: View.OnClickListener {
                            override fun onClick(v: View) {
                                deliveryPresent?.cancelShipping(shippingId)
                            }
                        })
                    }
                    "2" -> {
                        findViewById<TextView>(R.id.tv_1).setText("发货")
                        findViewById<TextView>(R.id.tv_1).setEnabled(true)
                        findViewById<TextView>(R.id.tv_1).setOnClickListener(object: View.OnClickListener {
                            override fun onClick(v: View) {
                                payPresent?.selectPayMethod(realPayAmount, shippingId)
                            }
                        })
                        findViewById<TextView>(R.id.tv_2).setVisibility(View.INVISIBLE)
                    }
                    "3" -> {
                        findViewById<TextView>(R.id.tv_1).setText("发货")
                        findViewById<TextView>(R.id.tv_1).setEnabled(false)
                        findViewById<TextView>(R.id.tv_2).setVisibility(View.INVISIBLE)
                    }
                }
            }
            "完成物流单" -> {
                // Completed shipments get no actions, and successAction also keeps tv_3 hidden for
                // this label.
                deliveryPresent?.shippingDetail(shippingId, "")
                findViewById<TextView>(R.id.tv_1).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_2).setVisibility(View.GONE)
            }
            else -> {
                // For any other label, only the detail is loaded, and the buttons keep their
                // layout defaults.
                deliveryPresent?.shippingDetail(shippingId, "")
            }
        }
    }

    /**
     * Any response whose code is not 200 is dropped without a message. Each branch that handles
     * data checks its runtime type before using it.
     */
    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        if (200 == data.code) {
            when (action) {
                "shippingDetail", "shippingDetailByOrder" -> {
                    if (data.data is ShippingDetailModel) {
                        var item = data.data
                        // Saved here so the pay listeners wired in initData can read them later.
                        realShipingId = item.id
                        realPayAmount = item.amount
                        deliveryPhone = item.shipperInfo?.phone
                        deliveryName = item.shipperInfo?.name
                        // If the response has no nested order, a placeholder Order is built from
                        // the flat sender and receiver fields, so the display code below can
                        // always read item.order.
                        if (item.order != null) {
                            realOrderId =  item.orderId
                        } else {
                            // AddressModel is built positionally: the receiver's address fills the
                            // first two slots, its name and phone go in the middle, and unused
                            // slots are empty strings.
                            var receiverAddr = com.tordarix.mvp.iview.AddressModel(
                                item.receiverAddr, item.receiverAddr,
                                item.createdAt, item.creator, "", "", "",
                                item.receiverName, item.receiverPhone, "", "", "", "", ""
                            )
                            var senderAddr = com.tordarix.mvp.iview.AddressModel(
                                item.senderAddr, "", "",
                                "", "", "", "",
                                item.senderName, item.senderPhone, "", "", "", "", ""
                            )
                            var orderDetails = arrayListOf<com.tordarix.mvp.iview.OrderDetail>()
                            // The placeholder gets an empty orderDetails list, so the price and
                            // count block below is skipped for such shipments. Its numeric fields
                            // are 0.0 or "0".
                            item.order = com.tordarix.mvp.iview.Order(
                                0.0, "0", "0", "0", "0", 0.0, "0", "0", "0", orderDetails, "0", 0.0,
                                "0", "0", "0", receiverAddr, "0", senderAddr, "0", "0", "0", "0"
                            )
                        }
                        // The shipper button appears only once a shipper is attached and the
                        // shipment is not in the completed list. Its dialog shows the shipper's
                        // name and phone.
                        if (item.shipperInfo != null && listLabel != "完成物流单") {
                            findViewById<TextView>(R.id.tv_3).setVisibility(View.VISIBLE)
                            findViewById<TextView>(R.id.tv_3).setText("查看送货人")
                            findViewById<TextView>(R.id.tv_3).setOnClickListener(object: View.OnClickListener {
                                override fun onClick(v: View) {
                                    var dialog =
                                        com.hjq.base.dialog.DeliveryInfoDialogFragment.newInstance(
                                            item.shipperInfo?.name, item.shipperInfo?.phone)
                                    dialog.show(getSupportFragmentManager(), "")
                                }
                            })
                        }
                        findViewById<ImageView>(R.id.iv_chat).setOnClickListener(object: View.OnClickListener {
                            override fun onClick(v: View) {
                                // Opens a chat whose targetId is the shipment creator.
                                startActivity(android.content.Intent(getActivity(), com.tordarix.guanggai.chat.activity.ChatActivity::class.java).putExtra("targetId", item.creator))
                            }
                        })
                        findViewById<TextView>(R.id.tv_fromName).setText("发货人昵称：" + item.order?.senderAddr?.name)
                        // Region, town and address are joined with no separators. Kotlin string
                        // concatenation prints any null part as the text null.
                        findViewById<TextView>(R.id.tv_fromAddress).setText("发货人地址：" + "" + item.order?.senderAddr?.region + item.order?.senderAddr?.town + item.order?.senderAddr?.address)
                        findViewById<TextView>(R.id.tv_fromPhone).setText("发货人电话：" + item.order?.senderAddr?.phone)
                        findViewById<TextView>(R.id.tv_toName).setText("收货人昵称：" + item.order?.receiverAddr?.name)
                        findViewById<TextView>(R.id.tv_toAddress).setText("收货人地址：" + "" + item.order?.receiverAddr?.region + item.order?.receiverAddr?.town + item.order?.receiverAddr?.address)
                        findViewById<TextView>(R.id.tv_toPhone).setText("收货人电话：" + item.order?.receiverAddr?.phone)
                        findViewById<TextView>(R.id.tv_time).setText(com.hjq.base.utils.DateTimeUtils.dealDateFormat(item.createdAt).toString())
                        findViewById<TextView>(R.id.tv_name).setText(item.name)
                        // Only the first order detail is shown. tv_money1 gets that line's unit
                        // price, while tv_money2 gets the order's total amount.
                        if ((item.order?.orderDetails?.size ?: 0) > 0) {
                            findViewById<TextView>(R.id.tv_money1).setText(item.order?.orderDetails!!.get(0).price.toString())
                            findViewById<TextView>(R.id.tv_money2).setText(item.order?.amount.toString())
                            findViewById<TextView>(R.id.tv_num).setText(item.order?.orderDetails?.get(0)?.goodsCount.toString())
                        }
                    }
                }
                "payDelivery" -> {
                    // Last step of payment: the pay result model is handed to payThirdApp, which
                    // ends in payResult.
                    if (data.data is com.tordarix.mvp.iview.PayResultModel) {
                        payPresent?.payThirdApp(data.data)
                    }
                }
                "selectPayMethod" -> {
                    // First step of payment: the chosen method and pay info are sent to
                    // payDelivery, whose result comes back under "payDelivery".
                    if (data.data is com.tordarix.mvp.ipresent.PayRequest) {
                        deliveryPresent?.payDelivery(data.data.payInfo, data.data.payMethod)
                    }
                }
                "pickUpGoods" -> {
                    toast("取单成功")
                    finish()
                }
                "cancelShipping" -> {
                    toast("取消物流单成功")
                    finish()
                }
                "setShippingAmount" -> {
                    toast("物流费用修改成功")
                    // Refreshes in place instead of closing: the detail is requested again and the
                    // listeners are replaced.
                    initData()
                }
                "confirmReceive" -> {
                    toast("已将货物送到")
                    finish()
                }
            }
        }
    }

    /**
     * Every failed action only shows the message as a toast, and no fields or buttons are reset.
     */
    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
    }

    /**
     * Only a successful payment shows a toast and closes the screen. A failure leaves the screen
     * open with no message.
     */
    override fun payResult(isSuccess: Boolean, payType: String?) {
        if (isSuccess) {
            toast("发货成功")
            finish()
        }
    }
}
