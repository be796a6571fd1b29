/*
 * Shows the groups the signed-in user belongs to as a list of names, loaded once through
 * GroupChatPresent, and opens ChatActivity for the tapped group. The server reply arrives in
 * successAction, which refills two parallel lists and switches between the list and the empty
 * view.
 */
package com.tordarix.guanggai.chat.activity

import android.content.Intent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.tordarix.guanggai.R
import com.tordarix.mvp.ipresent.GroupChatPresent
import com.tordarix.mvp.iview.GroupChatView

/**
 * 群聊：当前用户所在的群，点一个群进入群聊
 */
class GroupActivity : MyActivity(), GroupChatView {

    /**
     * Kept index-aligned with names, so row position p in the list is groups[p], and that entry's
     * "id" becomes the chat target.
     */
    private val groups = ArrayList<Map<*, *>>()
    private val names = ArrayList<String>()
    private var adapter: ArrayAdapter<String>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_group
    }

    override fun initView() {
        // The adapter wraps the names list object itself, so refilling that list and notifying is
        // enough; assigning a new list object would leave the adapter showing the old one.
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
        findViewById<ListView>(R.id.lv_group).apply {
            adapter = this@GroupActivity.adapter
            setOnItemClickListener { _, _, position, _ ->
                startActivity(Intent(this@GroupActivity, ChatActivity::class.java)
                    .putExtra("targetId", groups[position]["id"].toString())
                    .putExtra("conv_title", names[position]))
            }
        }
    }

    override fun initData() {
        GroupChatPresent(this, mDisposable).groupList()
    }

    override fun <T> successAction(data: HttpData<T>, action: String) {
        // On a non-200 reply the previous list stays on screen.
        if (data.code != 200) {
            toast(data.message)
            return
        }
        groups.clear()
        names.clear()
        (data.data as? List<*>)?.filterIsInstance<Map<*, *>>()?.forEach {
            groups.add(it)
            names.add(it["name"].toString())
        }
        adapter?.notifyDataSetChanged()
        findViewById<ListView>(R.id.lv_group).visibility = if (names.isEmpty()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.tv_group_empty).visibility = if (names.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
    }
}
