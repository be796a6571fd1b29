/*
 * Binds each order record into a row showing its name, its payment amount after a fixed prefix
 * character, a constant quantity "X1" and its creation time formatted by DateTimeUtils.
 */
package com.tordarix.guanggai.ui.fragment.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.OrderModel

class HistoricalTaskAdapter : BaseQuickAdapter<OrderModel?, BaseViewHolder>(
    R.layout.adapter_my_orders) {
    init {
        // Only these child views are registered, so the child click listener fires only for
        // them.
        addChildClickViewIds(R.id.tv_call, R.id.tv_into, R.id.tv_chakan)
    }

    override fun convert(baseViewHolder: BaseViewHolder, item: OrderModel?) {
        baseViewHolder.setText(R.id.tv_shop_name, item?.name)
                .setText(R.id.tv_shop_money, "\uffe5" + item?.payAmount)
                .setText(R.id.tv_shop_num, "X1")
                .setText(R.id.tv_start_time, item?.createdAt?.let { DateTimeUtils.dealDateFormat(it) })
    }
}
