/*
 * Fills one self-delivery order row from an OrderModel: the first order detail's goods count, the
 * formatted creation time, and the receiver's name, address and phone. It enables the two action
 * buttons by order status. It also registers those buttons as child click views, so the host's
 * child-click listener receives their taps.
 */
package com.tordarix.guanggai.ui.zz

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.OrderModel

class ZZPending2ItemAdapter : BaseQuickAdapter<OrderModel, BaseViewHolder>(R.layout.adapter_self_delivery_goods_flow_sheet) {

    init {
        // Without this registration, taps on these two views would not reach the adapter's child
        // click listener.
        addChildClickViewIds(R.id.tv_see_detail, R.id.tv_VerificationCode)
    }

    override fun convert(helper: BaseViewHolder, item: OrderModel) {
        helper.setText(com.tordarix.mvp.R.id.tv_name, item.name)
            .setText(R.id.tv_shop_num, "X " + item.orderDetails?.get(0)?.goodsCount)
            .setText(R.id.tv_time1, DateTimeUtils.dealDateFormat(item.createdAt))//收货人昵称：
            .setText(R.id.tv_goods_size, "收货人昵称：" + item.receiverAddr?.name)
            .setText(R.id.tv_goods_name, "收货人地址：" + item.receiverAddr?.region + item.receiverAddr?.address)
            .setText(R.id.tv_goods_color, "收货人电话号码：" + item.receiverAddr?.phone)
            .setText(com.tordarix.mvp.R.id.tv_name, item.name)
            .setEnabled(R.id.tv_VerificationCode, item.status == "6" || item.status == "5")
            .setEnabled(R.id.tv_see_detail, item.status != "6")
        when (item.status) {
            "5", "6", "3", "4" -> {
            }
        }
        // Every row's detail button is labelled "发货", whatever its status.
        helper.setText(R.id.tv_see_detail, "发货")
    }
}
