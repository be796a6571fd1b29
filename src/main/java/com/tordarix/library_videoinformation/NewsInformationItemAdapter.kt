/*
 * Binds each VideoInfoModel to an adapter_news_information row. It shows the name and the creation
 * time formatted by DateTimeUtils. Glide loads the main picture into riv_header. Implementing
 * LoadMoreModule enables BaseQuickAdapter's load-more support for paged lists.
 */
package com.tordarix.library_videoinformation

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.VideoInfoModel
import com.hjq.base.utils.DateTimeUtils

class NewsInformationItemAdapter :
    BaseQuickAdapter<VideoInfoModel, BaseViewHolder>(R.layout.adapter_news_information), LoadMoreModule {


    override fun convert(holder: BaseViewHolder, item: VideoInfoModel) {
        holder.setText(R.id.tv_name, item.name)
            .setText(R.id.tv_time, DateTimeUtils.dealDateFormat(item.createdAt))
        Glide.with(context).load(item.mainPicture).into(holder.getView<ImageView>(R.id.riv_header))

    }


}
