package com.tordarix.guanggai.chat.activity

import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.Conversation
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.SpUtils
import com.tordarix.guanggai.R
import com.tordarix.mvp.ipresent.ChatPresent
import com.tordarix.mvp.iview.ChatModel
import com.tordarix.mvp.iview.ChatView
import okhttp3.MultipartBody

/**
 * 聊天：与 targetId 的聊天记录和发送文字，标题为 conv_title
 */
class ChatActivity : MyActivity(), ChatView {

    private var targetId: String? = null
    private var convTitle: String? = null
    private val lines = ArrayList<String>()
    private var adapter: ArrayAdapter<String>? = null
    private var present: ChatPresent? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_chat
    }

    override fun initView() {
        targetId = getString("targetId")
        convTitle = getString("conv_title") ?: targetId
        setTitle(convTitle)
        if (targetId != null && JMessageClient.getSingleConversation(targetId) == null) {
            Conversation.createSingleConversation(targetId)
        }
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, lines)
        findViewById<ListView>(R.id.lv_chat).adapter = adapter
        setOnClickListener(R.id.btn_send)
    }

    override fun initData() {
        present = ChatPresent(this, mDisposable)
        present?.findChatNote(1, 50, targetId)
    }

    override fun onClick(v: View) {
        val input = findViewById<EditText>(R.id.et_chat)
        val content = input.text.toString().trim()
        if (v.id == R.id.btn_send && !TextUtils.isEmpty(content) && targetId != null) {
            present?.newChatNote("1", targetId!!, content, MultipartBody.Part.createFormData("file", ""))
        }
    }

    override fun <T> successAction(data: HttpData<T>?, action: String) {
        if (data == null || data.code != 200) {
            toast(data?.message)
            return
        }
        when (action) {
            "findChatNote" -> {
                val me = SpUtils.getString(this, "userId")
                lines.clear()
                (data.data as? ChatModel)?.list?.forEach {
                    lines.add((if (it.sender.toString() == me) "我" else convTitle) + "：" + it.content)
                }
                adapter?.notifyDataSetChanged()
            }
            "newChatNote" -> {
                findViewById<EditText>(R.id.et_chat).setText("")
                present?.findChatNote(1, 50, targetId)
            }
        }
    }

    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
    }
}
