/*
 * Binds each notice's title and content into a row layout. LoadMoreModule provides the
 * loadMoreModule that the activity configures for paging.
 */
package com.tordarix.guanggai.ui.fragment.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.NoticeModel

class RedPointNoticeAdapter : BaseQuickAdapter<NoticeModel, BaseViewHolder>(
        R.layout.item_redpointnoticeadapter
), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: NoticeModel) {
        holder.setText(R.id.tv_title,item.title)
            .setText(R.id.tv_content,item.content)
    }

}
