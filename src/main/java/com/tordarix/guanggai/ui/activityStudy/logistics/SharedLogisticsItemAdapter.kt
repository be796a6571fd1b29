/*
 * Binds DeliveryModel items into rv_zz_item rows for a BaseQuickAdapter list with load-more
 * support, putting each item's name into tv_title. The constructor keeps param2, but the binding
 * code never reads it.
 */
package com.tordarix.guanggai.ui.activityStudy.logistics

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.DeliveryModel

class SharedLogisticsItemAdapter( var param2: String?) :
    BaseQuickAdapter<DeliveryModel, BaseViewHolder>(
        R.layout.rv_zz_item
    ), LoadMoreModule {

    override fun convert(
        helper: BaseViewHolder,
        item: DeliveryModel,
    ) {

        helper.setText(R.id.tv_title,item?.name)

    }
}
