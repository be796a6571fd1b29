/*
 * Sets the title over the static activity_shop_task_details layout, with no data loading.
 */
package com.tordarix.guanggai.ui.activityStudy.commodityPurchase;

import com.hjq.base.MyActivity;
import com.tordarix.guanggai.R;

public final class TaskDetailsActivity extends MyActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_task_details;
    }

    @Override
    protected void initView() {
        setTitle("任务详情");
    }

    @Override
    protected void initData() {

    }
}
