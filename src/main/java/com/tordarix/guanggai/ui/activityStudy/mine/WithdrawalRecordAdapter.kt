/*
 * Binds each withdrawal record to a list row, showing its formatted creation time, its description
 * and its amount followed by 元.
 */
package com.tordarix.guanggai.ui.activityStudy.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.WithDrawModel

class WithdrawalRecordAdapter constructor() : BaseQuickAdapter<WithDrawModel?, BaseViewHolder>(R.layout.adapter_withdrawal_record)  {

    override fun convert(helper: BaseViewHolder, item: WithDrawModel?) {
        // If the item or its createdAt is null, dealDateFormat is skipped and null is set as the
        // text.
        helper
            .setText(R.id.tv_1, item?.createdAt?.let(DateTimeUtils::dealDateFormat))
            .setText(R.id.tv_2,  item?.description)
            .setText(R.id.tv_3,  "${item?.amount}元")
    }
}
