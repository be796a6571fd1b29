/*
 * Screen whose behavior here is supplying the activity_copy layout to the MyActivity base class.
 */
package com.tordarix.guanggai.ui.activity;

import com.hjq.base.MyActivity;
import com.tordarix.guanggai.R;

public final class CopyActivity extends MyActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_copy;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
