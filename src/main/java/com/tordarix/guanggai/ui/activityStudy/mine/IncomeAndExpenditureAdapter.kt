/*
 * Binds one WithDrawModel per row: its formatted creation time, its description, and its amount
 * followed by 元. Implementing LoadMoreModule gives the adapter the loadMoreModule that the
 * fragment uses for paging.
 */
package com.tordarix.guanggai.ui.activityStudy.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.WithDrawModel

class IncomeAndExpenditureAdapter : BaseQuickAdapter<WithDrawModel?, BaseViewHolder>(R.layout.adapter_my_earningsadapter), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: WithDrawModel?) {
        helper.setText(R.id.tv_1, item?.createdAt?.let(DateTimeUtils::dealDateFormat))
            .setText(R.id.tv_2, item?.description)
            .setText(R.id.tv_3, item?.amount.toString() +"元")
    }

}
