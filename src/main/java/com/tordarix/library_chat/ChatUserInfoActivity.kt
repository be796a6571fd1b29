/*
 * Shows another user's profile: it reads the target id and app key from the launching intent and
 * asks UserPresent for that user's info. The answer arrives through the UserView callback
 * successAction, which loads the photo, fills the nickname, name and address views and wires the
 * chat button. Until a UserInfo result arrives, the chat button has no click handler. The header
 * button opens the chat settings screen for the same target.
 */
package com.tordarix.library_chat

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.tordarix.mvp.ipresent.UserPresent
import com.tordarix.mvp.iview.UserInfo
import com.tordarix.mvp.iview.UserView

class ChatUserInfoActivity : MyActivity(), UserView {
    var mTargetId: String? = null
    var mTargetAppKey: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_chat_user_info
    }

    override fun initView() {
        mTargetId = intent.getStringExtra("targetId")
        mTargetAppKey = intent.getStringExtra("targetAppKey")
        // mTargetId is null when the intent has no "targetId" extra, and it is passed on
        // unchanged.
        UserPresent(this, mDisposable).getUserInfo(mTargetId)
        findViewById<ImageView>(R.id.jmui_commit_btn).setOnClickListener {
            // The settings screen receives the target id under the "serverUserId" key.
            ARouter.getInstance().build("/chat/setting").withString("serverUserId", mTargetId).navigation()
        }
    }

    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        // Only a UserInfo payload is handled; other payload types and the action name are ignored.
        if (data.data is UserInfo) {
            val info: UserInfo = data.data
            findViewById<ImageView>(R.id.iv_friendPhoto)?.apply {
                Glide.with(_mContext).load(info.userIcon).into(this)
            }
            findViewById<TextView>(R.id.tv_nickName)?.apply {
                text = "昵称:" + info.nickName
            }
            findViewById<TextView>(R.id.tv_userName)?.apply {
                // Surname and given name are joined with no separator.
                text =info.surname +info.name
            }
            findViewById<TextView>(R.id.tv_address)?.apply {
                text = info.address?.region + info.address?.address
            }
            findViewById<Button>(R.id.btn_goToChat).setOnClickListener {
                // The conversation title is the nickname, the same value shown in the nickname
                // label.
                ARouter.getInstance().build("/main/chat").withString("targetId", info.userId)
                    .withString("conv_title", info.nickName).navigation()
            }
        }
    }

    override fun failedAction(errMessage: String?, action: String) {
    }

    override fun initData() {
    }
}
