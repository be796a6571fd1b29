/*
 * Reuses the friend search profile screen for an existing friend and turns its add button into
 * 发送消息, which opens ChatActivity. The nickname from a loaded UserInfo becomes the chat title, and
 * the user id is used until it arrives.
 */
package com.tordarix.guanggai.chat.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.hjq.base.HttpData
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.UserInfo

/**
 * A friend's profile (targetId = the friend's user id) with 发送消息 and, in the title bar, 设置.
 */
class FriendInfoActivity : SearchFriendInfoActivity() {

    private var nickName: String? = null

    override fun initView() {
        super.initView()
        // Set after super.initView, so this id replaces any value the parent set there.
        serverUserId = intent.getStringExtra("targetId")
        findViewById<TextView>(R.id.btn_addFriend).text = "发送消息"
        setRightTitle("设置")
    }

    override fun onRightClick(v: View) {
        ARouter.getInstance().build("/chat/setting").withString("serverUserId", serverUserId).navigation()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_addFriend) {
            startActivity(Intent(this, ChatActivity::class.java)
                .putExtra("targetId", serverUserId)
                .putExtra("conv_title", nickName ?: serverUserId))
        }
    }

    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        // The parent's handling runs first; only a UserInfo payload updates nickName.
        super.successAction(data, action)
        (data.data as? UserInfo)?.let { nickName = it.nickName }
    }
}
