/*
 * Fills each row of adapter_activity_home_adapter from one ActivityModel, choosing which views
 * show and which label text they carry from the item's category and from the param2 string given
 * by the hosting fragment. Pictures are loaded with Glide only when the item has any.
 */
package com.tordarix.activitieslibrary

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.mvp.iview.ActivityModel

/**
 * param2 may be null; each check on it is null-safe, so a null value counts as neither containing
 * 员外 nor matching either of the two pending-payment strings.
 */
class ActivitiesHomeItemAdapter(val param2: String?) :
    BaseQuickAdapter<ActivityModel, BaseViewHolder>(R.layout.adapter_activity_home_adapter) {
    override fun convert(helper: BaseViewHolder, item: ActivityModel) {
        // The chained setters run in order, and tv_current_num gets two setGone calls; the last
        // one, keyed on category "2", decides its visibility. The image view is hidden unless
        // category is "1" and the picture list is non-empty, so a category "2" item with pictures
        // still hides it.
        helper.setGone(R.id.iv_image, !(item.category == "1" && !item.activityPictures.isNullOrEmpty()))
            .setGone(R.id.tv_max_num, param2?.contains("员外") == true)
            .setGone(R.id.tv_current_num, param2?.contains("员外") == true)
            .setText(R.id.tv_ActivityName, "活动名称：　　${item.name}")
            .setText(R.id.tv_publishName, "发布人：　　　${item.creatorName}")
            .setText(R.id.tv_max_num,
                if (item.category == "2") "活动人数：　　${item.joinedPeopleCount}" else "活动上限人数：${item.peopleCountLimit}")
            .setText(R.id.tv_current_num,
                if (param2 == "员外已报名待付款活动" || param2 == "庄主参与已报名待付款") "报名人数：　　${item.peopleCount}" else "已报名人数：　${item.joinedPeopleCount}")
            .setGone(R.id.tv_current_num, item.category == "2")
            .setText(R.id.tv_publishTime, "发布时间：　　${DateTimeUtils.dealDateFormat(item.createdAt)}")
        //显示图片
        if (!item.activityPictures.isNullOrEmpty()) {
            // Only the first picture's url is loaded; for an empty list no load is started, and
            // the view was already hidden above.
            Glide.with(context).load(item.activityPictures?.get(0)?.url)
                .into(helper.getView<ImageView>(R.id.iv_image))
        }
    }
}
