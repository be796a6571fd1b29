/*
 * Binds each VideoInfoModel to an adapter_video_information row: its name, its creation time
 * formatted by DateTimeUtils, and its poster loaded with Glide. The adapter starts with a null
 * data list, and LoadMoreModule turns on the base adapter's load-more support.
 */
package com.tordarix.library_videoinformation

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.VideoInfoModel
import com.hjq.base.utils.DateTimeUtils

/**
 * 视频资讯列表适配器
 */
class VideoInformationItemAdapter : BaseQuickAdapter<VideoInfoModel, BaseViewHolder>(R.layout.adapter_video_information,null), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: VideoInfoModel) {
        holder.setText(R.id.tv_name,item.name)
            .setText(R.id.tv_time, DateTimeUtils.dealDateFormat(item.createdAt))

        // Glide is bound to the adapter's context, so the poster loads follow that context's
        // lifecycle.
        Glide.with(context)
            .load(item.poster)
            .into(holder.getView<ImageView>(R.id.iv_video_img))
    }
}
