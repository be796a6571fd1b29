/*
 * Shows a self-delivery logistics order and lets the user start delivery or confirm receipt with a
 * verification code. initView creates a DeliveryPresent, requests the detail either by order or by
 * shipping id, and wires two buttons. The presenter reports back through successAction or
 * failedAction, tagged with an action name. The detail response fills the views and stores the ids
 * that the button handlers later send. Those handlers read fields that stay null until a detail
 * response has arrived. The delivery, cancel and receipt results each show a toast and close the
 * screen.
 */
package com.tordarix.guanggai.ui.activityStudy.logistics

import android.view.View
import android.widget.TextView

import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.dialog.DeliveryInfoDialogFragment
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.guanggai.R
import com.tordarix.library_logistics.view.InputVerificationCodeDialogFragment
import com.tordarix.mvp.ipresent.DeliveryPresent
import com.tordarix.mvp.iview.AddressModel
import com.tordarix.mvp.iview.DeliveryView
import com.tordarix.mvp.iview.Order
import com.tordarix.mvp.iview.OrderDetail
import com.tordarix.mvp.iview.ShippingDetailModel

import java.util.ArrayList

/**
 * 自运输物流单详情
 */
class PersonallyLogisticsDetailsActivity : MyActivity(), DeliveryView {
    /**
     * Created in initView with this view and mDisposable, and used for every request on this
     * screen.
     */
    var deliveryPresent: DeliveryPresent? = null


    /**
     * Both ids are set only by a detail response, so they are null if a button is pressed before
     * one arrives.
     */
    var realShipingId: String? = null
    var realOrderId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_personally_of_logistics
    }

    override fun initView() {
        setTitle("自送货物流订单")
        deliveryPresent = DeliveryPresent(this, mDisposable)
        // Only the exact value "订单方式" looks the detail up by order. Any other value, null
        // included, looks it up by shipping id. Both requests pass an empty second argument.
        when (getString("actionType")) {
            "订单方式" -> {
                deliveryPresent?.shippingDetailByOrder(getString("id"), "")
            }
            else -> {
                deliveryPresent?.shippingDetail(getString("id"), "")
            }
        }



        // Despite its id, this button confirms receipt. The dialog's callback sends the entered
        // code with the stored shipping id.
        findViewById<TextView>(R.id.tv_view_logistics)?.setOnClickListener {
            InputVerificationCodeDialogFragment.newInstance().apply {
                setOnclick { code ->
                    deliveryPresent?.confirmReceive(realShipingId, code)
                }

            }.show(supportFragmentManager, "")
        }
        //发货
        findViewById<TextView>(R.id.tv_confirm_receipt)?.setOnClickListener {
            // The "-1" argument is passed unchanged on every delivery start.
            deliveryPresent?.startDelivery(realOrderId, "-1")
        }

    }

    override fun initData() {

    }


    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {

        // Any response code other than 200 is dropped here without a message. Only failedAction
        // shows errors.
        if (200 != data.code) {

            return
        }

        when (action) {
            "shippingDetail", "shippingDetailByOrder" -> {
                (data.data as? ShippingDetailModel)?.let { item ->
                    realShipingId = item.id
                    // realOrderId is updated only when the response carries an order. Otherwise it
                    // keeps its earlier value, which is null on first load.
                    if (item.order != null) {
                        realOrderId = item.orderId
                    } else {
                        val receiveAddressModel =
                            AddressModel("", "", "", "", "", "", "", "", "", "", "", "", "", "")
                        val shippingAddressModel =
                            AddressModel("", "", "", "", "", "", "", "", "", "", "", "", "", "")
                        val orderDetails: MutableList<OrderDetail> = ArrayList()
                        // Placeholder order, so the view code below reads "0" and empty address
                        // strings instead of nulls.
                        item.order = Order(
                            0.0,
                            "0",
                            "0",
                            "0",
                            "0",
                            0.0,
                            "0",
                            "0",
                            "0",
                            orderDetails,
                            "0",
                            0.0,
                            "0",
                            "0",
                            "0",
                            receiveAddressModel,
                            "0",
                            shippingAddressModel,
                            "0",
                            "0",
                            "0",
                            "0"
                        )
                    }
                    // A null in these templates is rendered as the text "null".
                    findViewById<TextView>(R.id.tv_toName).setText("收货人昵称：${item.order?.receiverAddr?.name}")
                    findViewById<TextView>(R.id.tv_toAddress).setText("收货人地址：${item.order?.receiverAddr?.region}${item.order?.receiverAddr?.address}")
                    findViewById<TextView>(R.id.tv_toPhone).setText("收货人电话：${item.order?.receiverAddr?.phone}")
                    findViewById<TextView>(R.id.tv_time).setText("${DateTimeUtils.dealDateFormat(item.createdAt)}")
                    // Status "6" or "3" locks delivery and unlocks receipt confirmation. Any other
                    // status does the opposite. The label is the same in both cases.
                    if ("6" == item.status || "3" == item.status) {
                        findViewById<TextView>(R.id.tv_confirm_receipt).setText("发货")
                        findViewById<TextView>(R.id.tv_confirm_receipt).isEnabled = false
                        findViewById<TextView>(R.id.tv_view_logistics).isEnabled = true
                    } else {
                        findViewById<TextView>(R.id.tv_confirm_receipt).setText("发货")
                        findViewById<TextView>(R.id.tv_confirm_receipt).isEnabled = true
                        findViewById<TextView>(R.id.tv_view_logistics).isEnabled = false
                    }

                    // The shipper button is shown and wired only when shipper info exists. Nothing
                    // here hides it again.
                    if (item.shipperInfo != null) {
                        findViewById<TextView>(R.id.tv_3).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_3).setText("查看送货人")
                        // The listener reads shipperInfo from this response item when it is
                        // clicked.
                        findViewById<TextView>(R.id.tv_3).setOnClickListener {
                            val name = item.shipperInfo?.name
                            val phone = item.shipperInfo?.phone
                            DeliveryInfoDialogFragment.newInstance(name, phone)
                                .show(supportFragmentManager, "")
                        }
                    }

                    findViewById<TextView>(R.id.tv_name).setText(item.name)

                    // Only the first order line is shown. With the placeholder's empty list,
                    // getOrNull gives null, so the price reads "null".
                    findViewById<TextView>(R.id.tv_money1).setText("${item.order?.orderDetails?.getOrNull(0)?.price}")
                    findViewById<TextView>(R.id.tv_money2).setText("${item.order?.amount}")

                    findViewById<TextView>(R.id.tv_num).setText("X ${item.order?.orderDetails?.getOrNull(0)?.goodsCount}")


                }


            }
            "startDelivery" -> {
                // Each completed action shows a toast and then closes the activity.
                toast("自送货发货成功")
                finish()
            }
            "cancelShipping" -> {
                toast("取消物流单成功")
                finish()
            }
            "confirmReceive" -> {
                toast("将物流订单成功送到")
                finish()
            }


        }
    }

    override fun failedAction(errMessage: String?, action: String) {

        // Every failed action, whatever its name, only shows the message and leaves the screen
        // open.
        toast(errMessage)

    }
}
