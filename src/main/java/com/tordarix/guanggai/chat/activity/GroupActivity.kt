package com.tordarix.guanggai.chat.activity

import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.hjq.base.MyActivity
import com.tordarix.guanggai.R
import com.tordarix.guanggai.chat.application.JGApplication

/**
 * 群聊：当前用户所在的 IM 群
 */
class GroupActivity : MyActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_group
    }

    override fun initView() {
        val groups = JGApplication.mGroupInfoList.map { "群聊 " + it.groupID }
        findViewById<ListView>(R.id.lv_group).apply {
            adapter = ArrayAdapter(this@GroupActivity, android.R.layout.simple_list_item_1, groups)
            visibility = if (groups.isEmpty()) View.GONE else View.VISIBLE
        }
        findViewById<View>(R.id.tv_group_empty).visibility = if (groups.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun initData() {
    }
}
