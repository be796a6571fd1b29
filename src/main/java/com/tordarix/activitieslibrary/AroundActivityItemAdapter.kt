/*
 * Binds each ActivityModel to one row of the activity list, choosing shown fields by category. The
 * image shows only for category "1" with pictures. Category "2" rows show the joined count in
 * place of the limit and hide the open count. LoadMoreModule gives the hosting fragment a
 * loadMoreModule to set up paging.
 */
package com.tordarix.activitieslibrary

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.mvp.iview.ActivityModel

class AroundActivityItemAdapter :
    BaseQuickAdapter<ActivityModel, BaseViewHolder>(R.layout.adapter_around_activity, null),
    LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: ActivityModel) {
        // the image is shown only for category "1" items that have pictures
        helper.setGone(R.id.iv_image,!(item.category == "1" && !item.activityPictures.isNullOrEmpty()))
            .setText(R.id.tv_ActivityName,"活动名称：　　${item.name}")
            .setText(R.id.tv_publishName,"发布人：　　　${item.creatorName}")
            .setText(R.id.tv_max_num,if (item.category == "2") "活动人数：　　${item.joinedPeopleCount}" else "活动上限人数：${item.peopleCountLimit}" )
            .setText(R.id.tv_current_num,"开团人数：　　${item.peopleCount}")
            .setGone(R.id.tv_current_num,item.category == "2")
            .setText(R.id.tv_publishTime,"发布时间：　　${DateTimeUtils.dealDateFormat(item.createdAt)}")
        // The first picture is loaded whenever any exist, even when the image view was hidden
        // above.
        if (!item.activityPictures.isNullOrEmpty())
            Glide.with(context).load(item.activityPictures?.get(0)?.url).into(helper.getView<ImageView>(R.id.iv_image))
    }

}
