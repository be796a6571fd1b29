package com.tordarix.guanggai.ui.fragment.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.NoticesModelB

/**
 * Implementing LoadMoreModule gives the adapter its loadMoreModule, which the activity configures
 * for paging.
 */
class RedPointNoticeAdapter : BaseQuickAdapter<NoticesModelB, BaseViewHolder>(
        R.layout.item_redpointnoticeadapter
), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: NoticesModelB) {
        holder.setText(R.id.tv_title,item.title)
            .setText(R.id.tv_content,item.content)
    }

}
