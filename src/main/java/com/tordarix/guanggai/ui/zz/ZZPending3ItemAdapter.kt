/*
 * Binds each OrderModel to a shipping-order row with sender and receiver details, time, price,
 * quantity and paid amount, and registers two row buttons whose taps go to the host's child-click
 * listener.
 */
package com.tordarix.guanggai.ui.zz

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.OrderModel

class ZZPending3ItemAdapter : BaseQuickAdapter<OrderModel, BaseViewHolder>(R.layout.adapter_shared_logistics_list, null) {
    init {
        // Taps on these two views reach the child-click listener only because their ids are
        // registered here.
        addChildClickViewIds(R.id.tv_fahuo, R.id.tv_take_cancel)

    }

    override fun convert(helper: BaseViewHolder, item: OrderModel) {
        helper.setText(R.id.tv_name,item.name)
            .setText(R.id.tv_time1,item.createdAt)
            .setText(R.id.tv_from_name,"发货人昵称：${item.senderAddr?.name }")
            .setText(R.id.tv_from_address,"发货人地址：${item.senderAddr?.region}${item.senderAddr?.address}")
            .setText(R.id.tv_from_phone,"发货人电话号码：${item.senderAddr?.phone}")
            .setText(R.id.tv_to_name,"收货人昵称：${item.receiverAddr?.name }")
            .setText(R.id.tv_to_address,"收货人地址：${item.receiverAddr?.region}${item.receiverAddr?.address}")
            .setText(R.id.tv_to_phone,"收货人电话号码：${item.receiverAddr?.phone}")
            .setText(R.id.tv_time1,DateTimeUtils.dealDateFormat(item.createdAt))
            .setText(R.id.tv_price1,item.orderDetails?.get(0)?.price.toString())
            .setText(R.id.tv_shop_num,"X ${item.orderDetails?.get(0)?.goodsCount}")
            .setText(R.id.tv_price2,item.payAmount)
            .setEnabled(R.id.tv_fahuo,("2"==item.shipping?.status))
    }
}
