/*
 * Sends a friend request for the user given as serverUserId, in the category picked in the radio
 * group, and closes once the server accepts it.
 */
package com.tordarix.guanggai.chat.activity

import android.view.View
import android.widget.RadioGroup
import androidx.collection.ArrayMap
import com.hjq.base.ApiServices
import com.hjq.base.MyActivity
import com.hjq.base.utils.rxKotlin
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.FriendServiceApi

/**
 * 好友验证：把 serverUserId 加为任务好友、亲密好友或家庭成员，发出好友申请
 */
class VerificationActivity : MyActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_verification
    }

    override fun initView() {
        setOnClickListener(R.id.btn_send)
    }

    override fun initData() {
    }

    override fun onClick(v: View) {
        if (v.id != R.id.btn_send) {
            return
        }
        val map = ArrayMap<String, String?>()
        // Close friend maps to "2" and family to "3". The task-friend button and no selection at
        // all (checkedRadioButtonId is -1) both give "1".
        map["category"] = when (findViewById<RadioGroup>(R.id.rg_category).checkedRadioButtonId) {
            R.id.rb_close_friend -> "2"
            R.id.rb_family -> "3"
            else -> "1"
        }
        map["userId"] = getString("serverUserId")
        mDisposable.add(ApiServices.getInstance().create(FriendServiceApi::class.java).addFriend(map).rxKotlin({
            // Only code 200 closes the screen. Otherwise the server's message is shown and the
            // user can send again.
            if (it.code == 200) {
                toast("申请好友添加成功")
                finish()
            } else {
                toast(it.message)
            }
        }, {
            toast("申请好友添加失败")
        }))
    }
}
