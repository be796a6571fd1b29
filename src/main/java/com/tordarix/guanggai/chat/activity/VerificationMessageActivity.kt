/*
 * Hosts FriendFragment in the fl_container frame.
 */
package com.tordarix.guanggai.chat.activity

import com.hjq.base.MyActivity
import com.tordarix.guanggai.R
import com.tordarix.guanggai.chat.activity.fragment.FriendFragment

/**
 * 验证消息：收到的好友申请
 */
class VerificationMessageActivity : MyActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_verification_message
    }

    override fun initView() {
        // After the activity is recreated, the fragment manager restores the earlier
        // FriendFragment, so adding another one here would stack two copies.
        if (supportFragmentManager.findFragmentById(R.id.fl_container) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_container, FriendFragment.newInstance()).commit()
        }
    }

    override fun initData() {
    }
}
