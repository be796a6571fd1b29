/*
 * Binds each OrderModel to one row, showing its name, formatted creation time, paid amount, and
 * the price and count of its first order detail.
 */
package com.tordarix.guanggai.ui.zz

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.OrderModel

class ZZPending2ndItemAdapter : BaseQuickAdapter<OrderModel,BaseViewHolder>(R.layout.adapter_my_orders_paid) {
    init {
        // Registering these ids lets an item-child listener receive taps on them.
        addChildClickViewIds(R.id.tv_take_cancel,R.id.tv_price1)
    }
    override fun convert(helper: BaseViewHolder, item: OrderModel) {
        // Only entry 0 of orderDetails is shown.
        helper.setText(R.id.tv_shop_name,item.name)
            .setText(R.id.tv_shipNum,"修改总价")
            .setText(R.id.tv_start_time,DateTimeUtils.dealDateFormat(item.createdAt))
            .setText(R.id.tv_total_money,item.payAmount)
            .setText(R.id.tv_shop_money,"¥ "+item.orderDetails?.get(0)?.price)
            .setText(R.id.tv_shop_num,"X "+item.orderDetails?.get(0)?.goodsCount)
    }
}
