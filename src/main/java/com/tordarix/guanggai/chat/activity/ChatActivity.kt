/*
 * Shows a one-to-one chat with targetId in a ListView, sends text or a picked image through
 * ChatPresent, and clears the history after a confirmation dialog. initView reads the extras and
 * makes sure a JMessage single conversation exists, initData loads the first page of up to 50
 * notes, and each successful send reloads that same page. Results of the load, send and clear
 * requests all arrive in successAction, keyed by action name. The adapter names each sender as the
 * current user, the target's title, or a cached nickname; the nickname of any other sender is
 * requested only once.
 */
package com.tordarix.guanggai.chat.activity

import android.content.Intent
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.Conversation
import com.bumptech.glide.Glide
import com.hjq.base.ApiServices
import com.hjq.base.BaseDialog
import com.hjq.base.HttpData
import com.hjq.base.MessageDialog
import com.hjq.base.MyActivity
import com.hjq.base.SpUtils
import com.hjq.base.utils.FileUtils
import com.hjq.base.utils.rxKotlin
import com.tordarix.guanggai.R
import com.tordarix.mvp.ipresent.ChatPresent
import com.tordarix.mvp.iview.ChatItemModel
import com.tordarix.mvp.iview.ChatModel
import com.tordarix.mvp.iview.ChatView
import com.tordarix.mvp.iview.UserServiceApi
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * 聊天：与 targetId 的聊天记录，发送文字和图片，清空记录；标题为 conv_title
 */
class ChatActivity : MyActivity(), ChatView {

    /**
     * Request code that ties the image picker's result back to onActivityResult.
     */
    private val PICTURE = 1112
    private var targetId: String? = null
    private var convTitle: String? = null
    private val notes = ArrayList<ChatItemModel>()
    /** A group's members by id: their nicknames, "" while asked for. */
    private val names = HashMap<Long, String>()
    private val adapter = NoteAdapter()
    private var present: ChatPresent? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_chat
    }

    override fun initView() {
        targetId = getString("targetId")
        // Falls back to the raw id when no title extra is given.
        convTitle = getString("conv_title") ?: targetId
        setTitle(convTitle)
        setRightTitle("清空")
        // Creates the local single conversation only when none exists yet for this id, and not at
        // all when targetId is null.
        if (targetId != null && JMessageClient.getSingleConversation(targetId) == null) {
            Conversation.createSingleConversation(targetId)
        }
        findViewById<ListView>(R.id.lv_chat).adapter = adapter
        setOnClickListener(R.id.btn_send, R.id.btn_picture)
    }

    override fun initData() {
        present = ChatPresent(this, mDisposable)
        // Loads page 1 with 50 notes; after each send the same call runs again, so the list shows
        // that first page.
        present?.findChatNote(1, 50, targetId)
    }

    override fun onClick(v: View) {
        // Without a target, both the send and picture buttons do nothing.
        if (targetId == null) {
            return
        }
        when (v.id) {
            R.id.btn_send -> {
                val content = findViewById<EditText>(R.id.et_chat).text.toString().trim()
                if (!TextUtils.isEmpty(content)) {
                    // Text notes are category "1" and still carry a form part named "file" with
                    // empty content.
                    present?.newChatNote("1", targetId!!, content, MultipartBody.Part.createFormData("file", ""))
                }
            }
            R.id.btn_picture -> {
                val intent = Intent(Intent.ACTION_PICK, null)
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                startActivityForResult(intent, PICTURE)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other request codes, cancelled picks and a missing target.
        if (requestCode != PICTURE || resultCode != RESULT_OK || targetId == null) {
            return
        }
        // Returns without a message when the picked Uri can't be turned into a file path.
        val path = FileUtils.getRealPathFromUri(this, data?.data) ?: return
        val file = File(path)
        if (!file.exists()) {
            toast("图片不存在")
            return
        }
        present?.newChatNote("2", targetId!!, "",
            MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse("image/*"), file)))
    }

    override fun onRightClick(v: View) {
        MessageDialog.Builder(this)
            .setMessage("确定清空聊天记录吗？")
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    present?.removeChatHistory(targetId)
                }
            })
            .show()
    }

    override fun <T> successAction(data: HttpData<T>?, action: String) {
        // A null response or any code other than 200 only shows the message and skips the
        // per-action handling.
        if (data == null || data.code != 200) {
            toast(data?.message)
            return
        }
        when (action) {
            "findChatNote" -> {
                // Replaces the list instead of appending, because every load asks for the same
                // first page.
                notes.clear()
                (data.data as? ChatModel)?.list?.let { notes.addAll(it) }
                adapter.notifyDataSetChanged()
            }
            "newChatNote" -> {
                // Clears the input box and reloads after a text or picture send alike.
                findViewById<EditText>(R.id.et_chat).setText("")
                present?.findChatNote(1, 50, targetId)
            }
            "removeChatHistory" -> {
                toast("聊天记录已清空")
                // Clears only the local list; no reload follows.
                notes.clear()
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
    }

    private fun askName(sender: Long) {
        // When the reply arrives the nickname replaces the "" placeholder and the list is redrawn,
        // so rows for that sender then show the name.
        mDisposable.add(ApiServices.getInstance().create(UserServiceApi::class.java)
            .getUserInfo(mapOf("id" to sender.toString())).rxKotlin({
                names[sender] = it.data.nickName
                adapter.notifyDataSetChanged()
            }))
    }

    private inner class NoteAdapter : BaseAdapter() {
        override fun getCount(): Int = notes.size

        override fun getItem(position: Int): ChatItemModel = notes[position]

        /**
         * Uses the note's own id as the row id.
         */
        override fun getItemId(position: Int): Long = notes[position].id

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_chat, parent, false)
            val note = notes[position]
            // The sender id is compared as a string with the stored userId to mark the current
            // user's own messages.
            val mine = note.sender.toString() == SpUtils.getString(this@ChatActivity, "userId")
            // Order matters: own messages first, then the target's title, then the cache; an
            // unknown sender shows "" now, and the placeholder stops further requests for that id.
            view.findViewById<TextView>(R.id.tv_chat_name).text = when {
                mine -> "我"
                note.sender.toString() == targetId -> convTitle
                else -> names.getOrPut(note.sender) { askName(note.sender); "" }
            }
            val text = view.findViewById<TextView>(R.id.tv_chat_content)
            val picture = view.findViewById<ImageView>(R.id.iv_chat_picture)
            // category 2: the content is the picture's address
            if (note.category == 2) {
                // Both branches set the visibility of both views because convertView may be a
                // recycled row of the other kind.
                text.visibility = View.GONE
                picture.visibility = View.VISIBLE
                Glide.with(this@ChatActivity).load(note.content).into(picture)
            } else {
                text.visibility = View.VISIBLE
                picture.visibility = View.GONE
                text.text = note.content
            }
            return view
        }
    }
}
