/*
 * Binds one feedback per row. convert formats the creation time, sets the text, and fills a
 * read-only nine-grid with the attached files through Glide.
 */
package com.tordarix.guanggai.ui.yy

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.ninegridview.GlideImageLoader
import com.hjq.base.ninegridview.NineGridBean
import com.hjq.base.ninegridview.NineGridView
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.FeedbacksModel

/**
 * 任务反馈: time, text and the attached files of each feedback.
 */
class YYFeedBackAdapter : BaseQuickAdapter<FeedbacksModel, BaseViewHolder>(R.layout.adapter_yy_feed_back) {
    override fun convert(holder: BaseViewHolder, item: FeedbacksModel) {
        // A null createdAt leaves the time blank instead of calling the formatter.
        holder.setText(R.id.tv_time, item.createdAt?.let { DateTimeUtils.dealDateFormat(it) })
        holder.setText(R.id.tv_content, item.content)
        holder.getView<NineGridView>(R.id.ng_files).apply {
            setIsEditMode(false)
            imageLoader = GlideImageLoader()
            // Each file's url serves as both URLs of the grid bean, and the file object rides
            // along. Null files give a null list.
            dataList = item.files?.map { NineGridBean(it.url, it.url, it) }
        }
    }
}
