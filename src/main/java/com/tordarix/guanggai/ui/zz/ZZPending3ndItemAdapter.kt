/*
 * Binds each OrderModel to a row of adapter_my_orders_paid, showing the name, creation time, paid
 * amount, the first order detail's price and count, and a cancel reason line that is blank when
 * cause is empty. tv_cancle and tv_count_price are hidden on every row, although tv_cancle stays
 * registered for child clicks.
 */
package com.tordarix.guanggai.ui.zz

import android.text.TextUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.OrderModel

class ZZPending3ndItemAdapter : BaseQuickAdapter<OrderModel, BaseViewHolder>(
    R.layout.adapter_my_orders_paid
) {
    init {
        addChildClickViewIds(R.id.tv_cancle)
    }
    override fun convert(holder: BaseViewHolder, item: OrderModel) {

            holder
                .setText(R.id.tv_shop_name, item.name)
                .setText(R.id.tv_count_price, "修改总价")
                .setText(R.id.tv_start_time, DateTimeUtils.dealDateFormat(item.createdAt))
                .setText(R.id.tv_shop_money_count, item.payAmount)
                .setText(R.id.tv_shop_money, "¥ "+item.orderDetails?.get(0)?.price)
                .setText(R.id.tv_shop_num, "X "+item.orderDetails?.get(0)?.goodsCount)
                .setVisible(R.id.tv_cancle, false)
                .setVisible(R.id.tv_count_price,false)
                .setText(R.id.tv_statusCause,if (!TextUtils.isEmpty(item.cause)) "取消原因:${item.cause}" else "")




    }
}
