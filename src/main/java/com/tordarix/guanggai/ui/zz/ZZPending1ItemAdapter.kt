/*
 * Binds each paid order into a list row. It shows the name, creation time and total, plus the
 * price and count of the order's first detail entry.
 */
package com.tordarix.guanggai.ui.zz

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.OrderModel

class ZZPending1ItemAdapter : BaseQuickAdapter<OrderModel, BaseViewHolder>(R.layout.adapter_my_orders_paid){
    init {
        // Taps on these two child views are reported through the adapter's child-click listener,
        // not the row click.
        addChildClickViewIds(R.id.cancelOrdersm,R.id.makeSure)
    }
    override fun convert(helper: BaseViewHolder, item: OrderModel) {
        helper
            .setText(R.id.tv_shop_name, item.name)
            .setText(R.id.tv_start_time, DateTimeUtils.dealDateFormat(item.createdAt))
            .setText(R.id.tv_shop_total,item.payAmount)
            .setText(R.id.tv_shop_money,"¥ ${item.orderDetails?.get(0)?.price}")
            .setText(R.id.tv_shop_num,"X ${item.orderDetails?.get(0)?.goodsCount}")
    }
}
