/*
 * Shows the profile of the user whose id arrives in the "serverUserId" extra. initView reads that
 * id and binds the views. initData asks UserPresent for the user's info, and the reply arrives in
 * successAction, which fills the views. The add-friend button passes the same id on to
 * VerificationActivity.
 */
package com.tordarix.guanggai.chat.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.http.EasyLog
import com.tordarix.guanggai.R
import com.tordarix.mvp.ipresent.UserPresent
import com.tordarix.mvp.iview.UserInfo
import com.tordarix.mvp.iview.UserView

open class SearchFriendInfoActivity : MyActivity(),View.OnClickListener,UserView{

    var mIv_photo:ImageView?=null
    var mTv_nickName:TextView?=null
    var mTv_userName:TextView?=null
    var mTv_sign:TextView?=null
    var mTv_gender:TextView?=null
    var mTv_birthday:TextView?=null
    var mTv_city:TextView?=null

    /**
     * Read from the launching intent in initView; used by both the info request and the add-friend
     * button.
     */
    var serverUserId:String?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_search_friend_info
    }

    override fun initView() {
        EasyLog.print("4444")
        setTitle("详细资料")
        initTitle(true,true,"","详细资料",false,"保存")
        serverUserId=intent.getStringExtra("serverUserId")
        mIv_photo=findViewById<View>(R.id.iv_photo) as ImageView
        mTv_nickName=findViewById<View>(R.id.tv_nickName) as TextView
        mTv_userName=findViewById<View>(R.id.tv_userName) as TextView
        mTv_sign=findViewById<View>(R.id.tv_sign) as TextView
        mTv_gender=findViewById<View>(R.id.tv_gender) as TextView
        mTv_birthday=findViewById<View>(R.id.tv_birthday) as TextView
        mTv_city=findViewById<View>(R.id.tv_city) as TextView

        findViewById<View>(R.id.btn_addFriend).setOnClickListener(this)
    }

    override fun initData() {
        UserPresent(this, mDisposable).getUserInfo(serverUserId)

    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.btn_addFriend->{

                // Only the id is forwarded; VerificationActivity gets no other profile data from
                // here.
                val intent = Intent();
                intent.putExtra("serverUserId", serverUserId);
                intent.setClass(this, VerificationActivity::class.java);
                startActivity(intent);
                return
            }
        }
    }

    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {

        // No response code is checked here: any payload that is a UserInfo is shown.
        if (data.data is UserInfo) {
            val userInfo:UserInfo=data.data
            mIv_photo?.let { item->Glide.with(_mContext).load(userInfo.userIcon).into(item) }
            mTv_nickName?.let { item->item.text="昵称:${userInfo.nickName}" }
            // Surname and name are joined with no separator.
            mTv_userName?.let { item->item.text="${userInfo.surname}${userInfo.name}" }
            // Signature, gender and birthday are always cleared to empty text.
            mTv_sign?.let { item->item.text="" }
            mTv_gender?.let { item->item.text="" }
            mTv_birthday?.let { item->item.text="" }
            // Region and address are joined, and a missing address or part becomes empty text.
            mTv_city?.let { item->item.text="${userInfo.address?.region ?: ""}${userInfo.address?.address ?: ""}" }
        }
    }

    override fun failedAction(errMessage: String?, action: String) {
    }
}
