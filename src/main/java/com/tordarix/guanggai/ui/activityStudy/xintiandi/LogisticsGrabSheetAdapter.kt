/*
 * Fills each delivery row with the sender's and receiver's name, address and phone, the item name,
 * the order and shipping times, and the logistics fee. The adapter also offers load-more paging
 * through LoadMoreModule.
 */
package com.tordarix.guanggai.ui.activityStudy.xintiandi

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.DeliveryModel

class LogisticsGrabSheetAdapter : BaseQuickAdapter<DeliveryModel, BaseViewHolder>(R.layout.adapter_logistics_grab_sheet),LoadMoreModule {

init {
    // Registers the commit button for child clicks, so taps on it in each row reach the
    // child-click listener the caller attaches to this adapter.
    addChildClickViewIds(R.id.tv_commit)
}
    override fun convert(helper: BaseViewHolder, item: DeliveryModel) {
        // Region and address are joined with no separator, and a missing order or address shows as
        // the word null through the templates. shippingAt is formatted only when it is set.
        helper.setText(R.id.tv_sendName,"发货人昵称:${item.order?.senderAddr?.name}")
            .setText(R.id.tv_sendLocation,"发货地址:${item.order?.senderAddr?.region}${item.order?.senderAddr?.address}")
            .setText(R.id.tv_sentPhone,"发货人电话：${item.order?.senderAddr?.phone}")
            .setText(R.id.tv_ReceiverName,"收货人昵称:${item.order?.receiverAddr?.name}")
            .setText(R.id.tv_ReceiverLocation,"收货地址:${item.order?.receiverAddr?.region}${item.order?.receiverAddr?.address}")
            .setText(R.id.tv_ReceiverPhone,"收货人电话：${item.order?.receiverAddr?.phone}")
            .setText(R.id.tv_Name,item.name)
            .setText(R.id.tv_time1,"下单时间:${DateTimeUtils.dealDateFormat(item.createdAt)}")
            .setText(R.id.tv_time2,"发货时间:${item.shippingAt?.let(DateTimeUtils::dealDateFormat)}")
            .setText(R.id.tv_price,"物流费用:￥${item.amount}")
    }
}
