/*
 * Identity picker shown before registration: each of the two rows opens
 * RegistrationMaterialActivity with a different "type" extra, and this screen closes itself as
 * soon as that activity reports back. The type value decides the registration layout and the role
 * sent to the server.
 */
package com.tordarix.guanggai.ui.activityStudy;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.hjq.base.MyActivity;
import com.tordarix.guanggai.R;

/**
 * 选择注册身份
 */
public final class SelectTheActivity extends MyActivity {

    @BindView(R.id.tv_zcsm)
    TextView tvZcsm;

    @BindView(R.id.tv_ggl)
    TextView tvGgl;

    @BindView(R.id.ll_zhuangzhu)
    LinearLayout llZhuangzhu;

    @BindView(R.id.ll_yuanwai)
    LinearLayout llYuanwai;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_the;
    }

    @Override
    protected void initView() {
        setOnClickListener(R.id.ll_zhuangzhu, R.id.ll_yuanwai);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // "0" makes the registration screen keep its photo row and register as ROLE_LANDLORD.
            case R.id.ll_zhuangzhu:
                Intent intentzz = new Intent(SelectTheActivity.this, RegistrationMaterialActivity.class);
                intentzz.putExtra("type","0");
                // resultCode and data are ignored, so this screen finishes whether the user
                // registered or just backed out.
                startActivityForResult(intentzz, new OnActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        finish();
                    }
                });
                break;
            // "1" hides the photo row on the registration screen and registers as ROLE_COUNCILLOR.
            case R.id.ll_yuanwai:
                Intent intentyw = new Intent(SelectTheActivity.this, RegistrationMaterialActivity.class);
                intentyw.putExtra("type","1");
                startActivityForResult(intentyw, new OnActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        finish();
                    }
                });
                break;
        }
    }

}
