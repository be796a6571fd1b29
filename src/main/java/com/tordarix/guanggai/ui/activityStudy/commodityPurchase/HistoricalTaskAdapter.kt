/*
 * Binds each order to one row of the order layout, showing the title, the count and unit price of
 * the first order detail, the formatted creation time and the paid amount. The status string then
 * drives the two action buttons: the confirm button's label, whether each button is enabled or
 * visible, and the cancel button's label. The hosting screen receives taps on those buttons
 * through the child-click ids registered when the adapter is built.
 */
package com.tordarix.guanggai.ui.activityStudy.commodityPurchase

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.OrderModel

class HistoricalTaskAdapter : BaseQuickAdapter<OrderModel?, BaseViewHolder>(R.layout.adapter_order_to_be_paid, null) {
    init {
        // Only views registered here report taps to the item-child click listener; other taps on
        // the row go to the item click listener.
        addChildClickViewIds(R.id.tv_confirm_receipt, R.id.tv_cancel_order)
        addChildClickViewIds(R.id.tv_product_structure)
    }

    override fun convert(holder: BaseViewHolder, item: OrderModel?) {
        // The item is force-unwrapped, so a null entry throws here. With no first detail,
        // getOrNull yields null and the concatenation shows "null" after the prefix. For example,
        // status "1" gives a visible, enabled "去支付" button and a cancel button labelled "取消订单".
        // Status "4" keeps both buttons visible but disabled.
        holder.setText(R.id.tv_title, item!!.name)
                .setText(
                    R.id.tv_number,
                    "X " + item.orderDetails?.getOrNull(0)?.goodsCount
                )
                .setText(
                    R.id.tv_price1,
                    "¥ " + item.orderDetails?.getOrNull(0)?.price
                )
                .setText(
                    R.id.tv_createTime,
                    "下单时间   " + DateTimeUtils.dealDateFormat(item.createdAt)
                )
                .setText(R.id.tv_price, item.payAmount)
                .setText(R.id.tv_confirm_receipt,
                    when (item.status) {
                        "9" -> "已取消"
                        "1" -> "去支付"
                        "3" -> "申请退款"
                        "4", "5", "6" -> "确认收货"
                        else -> item.status
                    }
                )
                .setEnabled(R.id.tv_confirm_receipt , item.status != "4")
                .setEnabled(R.id.tv_cancel_order , item.status != "4")
                .setVisible(R.id.tv_confirm_receipt, item.status != "7" && item.status != "2")
                .setVisible(R.id.tv_cancel_order, item.status == "5" || item.status == "1"  || item.status == "6" || item.status == "4")
                .setText(R.id.tv_cancel_order,  if (item.status == "1") "取消订单"  else "查看收货码")


    }
}
