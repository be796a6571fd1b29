/*
 * Lets the user set a nickname. initData fills the list of suggested names, tapping a row marks it
 * selected, and tv_ok sends the typed or selected name to the server. On success the name is
 * stored locally under nickName and the screen closes.
 */
package com.tordarix.guanggai.ui.activityStudy.mine

import android.view.View
import android.widget.EditText
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.ApiServices
import com.hjq.base.MyActivity
import com.hjq.base.SpUtils
import com.hjq.base.utils.rxKotlin
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.UserServiceApi

/**
 * 修改昵称: type a name, or pick one of the names from nickNameList, and save it with updateNickName.
 */
class UpdateNickNameActivity : MyActivity() {
    private val mAdapter = NickAdapter()

    override fun getLayoutId(): Int = R.layout.activity_update_nick_name

    override fun initView() {
        setTitle("修改昵称")
        findViewById<RecyclerView>(R.id.rcy_list).apply {
            layoutManager = LinearLayoutManager(this@UpdateNickNameActivity)
            adapter = mAdapter
        }
        // This only marks the row; the chosen name is read when tv_ok is pressed.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.selectPosition = position
            mAdapter.notifyDataSetChanged()
        }
        findViewById<View>(R.id.tv_ok).setOnClickListener {
            val typed = findViewById<EditText>(R.id.et_name).text.toString().trim()
            // Typed text wins; the selected suggestion is used only when the field is empty after
            // trimming.
            val nickName = typed.ifEmpty { mAdapter.getItemOrNull(mAdapter.selectPosition)?.name }
            // With neither a typed nor a selected name, no request is sent.
            if (nickName.isNullOrEmpty()) {
                toast("请输入昵称")
                return@setOnClickListener
            }
            val map = ArrayMap<String, String?>()
            map["nickName"] = nickName
            mDisposable.add(ApiServices.getInstance().create(UserServiceApi::class.java).updateNickName(map).rxKotlin({
                if (200 == it.code) {
                    // The local copy is written only after the server accepts the name with code
                    // 200.
                    SpUtils.putString(_mContext, "nickName", nickName)
                    toast("昵称修改成功")
                    finish()
                } else {
                    toast(it.message)
                }
            }))
        }
    }

    override fun initData() {
        mDisposable.add(ApiServices.getInstance().create(UserServiceApi::class.java).nickNameList().rxKotlin({
            // Any code other than 200 leaves the list as it was and shows the server message.
            if (200 == it.code) mAdapter.setList(it.data) else toast(it.message)
        }))
    }
}
