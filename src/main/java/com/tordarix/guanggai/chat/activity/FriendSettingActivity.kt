/*
 * Shows a delete-friend button, asks for confirmation, then calls removeFriend with the
 * serverUserId extra sent as userId. A 200 code shows 删除成功 and closes the screen; any other code
 * shows the server message, and a failed request shows its error, both leaving the screen open.
 * The request is added to mDisposable.
 */
package com.tordarix.guanggai.chat.activity

import android.view.View
import androidx.collection.ArrayMap
import com.hjq.base.ApiServices
import com.hjq.base.BaseDialog
import com.hjq.base.MessageDialog
import com.hjq.base.MyActivity
import com.hjq.base.utils.rxKotlin
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.FriendServiceApi

/**
 * 好友设置：删除好友 serverUserId（服务器用户 id）
 */
class FriendSettingActivity : MyActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_friend_setting
    }

    override fun initView() {
        setOnClickListener(R.id.btn_delete_friend)
    }

    override fun initData() {
    }

    override fun onClick(v: View) {
        // Clicks on any other view are ignored.
        if (v.id != R.id.btn_delete_friend) {
            return
        }
        MessageDialog.Builder(this)
            .setMessage("确定删除该好友吗？")
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    removeFriend()
                }
            })
            .show()
    }

    private fun removeFriend() {
        val map = ArrayMap<String, String?>()
        map["userId"] = getString("serverUserId")
        mDisposable.add(ApiServices.getInstance().create(FriendServiceApi::class.java).removeFriend(map).rxKotlin({
            toast(if (it.code == 200) "删除成功" else it.message)
            if (it.code == 200) {
                finish()
            }
        }, {
            toast(it.message)
        }))
    }
}
