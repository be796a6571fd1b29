/*
 * Binds order list rows: each row shows the name, the formatted creation time and the pay amount.
 * The two action buttons get their labels, enabled state and visibility from the status string,
 * and their clicks go to the adapter's child-click listener.
 */
package com.tordarix.library_order

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.mvp.iview.OrderModel

class MineOrderItemAdapter : BaseQuickAdapter<OrderModel?, BaseViewHolder>(R.layout.adapter_order_item){
    init {
        addChildClickViewIds(R.id.tv_1,R.id.tv_2)
    }
    override fun convert(holder: BaseViewHolder, item: OrderModel?) {
        holder
            .setText(
                R.id.tv_title,
                item!!.name
            )
            .setText(R.id.tv_createTime,"下单时间   "+DateTimeUtils.dealDateFormat(item.createdAt))
            .setText(R.id.tv_price,item.payAmount)
            .setText(R.id.tv_1,
                when(item.status){
                    "1"->"去支付"
                    "3"->"申请退款"
                    "4","5","6"->
                        "确认收货"
                    else->
                        item.status
                }
            )
            .setEnabled(R.id.tv_1,item.status!="4")
            .setEnabled(R.id.tv_2,item.status!="4")
            .setVisible(R.id.tv_1,!(item.status=="7"||item.status=="2"))
            .setVisible(R.id.tv_2,item.status=="5"||item.status=="1"||item.status=="6"||item.status=="4")
            .setText(R.id.tv_2,
                when(item.status){
                    "1"->"取消订单"
                    else->
                        "查看收货码"
                }
            )
    }
}
