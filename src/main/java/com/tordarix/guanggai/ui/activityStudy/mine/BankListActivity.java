/*
 * Shows the activity_bank_list layout with no title, view setup or data loading.
 */
package com.tordarix.guanggai.ui.activityStudy.mine;

import com.hjq.base.MyActivity;
import com.tordarix.guanggai.R;

public final class BankListActivity extends MyActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_bank_list;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
