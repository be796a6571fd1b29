/*
 * Shows an activity detail screen whose title depends on the "id" extra; initData loads nothing.
 */
package com.tordarix.guanggai.ui.yy

import com.hjq.base.MyActivity
import com.tordarix.guanggai.R

class YYActivitiesDetailsActivity : MyActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_details_of_activities_to_be_confirmed_shop
    }

    override fun initView() {
        // A missing extra yields 0; values other than 0, 1 and 2 get the generic title.
        val index = intent.getIntExtra("id",0)
        title = if (index==0) "待抢单活动详情" else if (index==1) "待确认活动详情" else if (index==2) "执行中活动详情"
        else "活动详情"
    }

    override fun initData() {
    }
}
