/*
 * Shows the user's profile: name, avatar, phone and address from the address part of the user-info
 * reply, plus a code image built from the user's code. The request is sent in onResume with the
 * user id kept in SpUtils, so the data is fetched again each time the screen comes back to the
 * front. successAction then writes the reply into the views.
 */
package com.tordarix.guanggai.ui.activityStudy.mine

import android.view.View

import com.bumptech.glide.Glide
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.SpUtils
import com.tordarix.guanggai.R
import com.tordarix.guanggai.chat.utils.zxing.encode.EncodingHandler
import com.tordarix.guanggai.utils.ImageLoaderUtil
import com.tordarix.mvp.ipresent.UserPresent
import com.tordarix.mvp.iview.UserInfo
import com.tordarix.mvp.iview.UserView

import kotlinx.android.synthetic.main.activity_my_material.*

class MyMaterialActivity:MyActivity(),UserView{
    var present: UserPresent?=null
    var addressId:String?=""
    override fun getLayoutId()= R.layout.activity_my_material
    override fun initData() {

    }

    override fun initView() {
        present = UserPresent(this, mDisposable)
        titleBarView.setTitle("我的资料")
        titleBarView.setLeftIcon(R.drawable.ic_back_black)
    }

    override fun onResume() {
        super.onResume()
        // If no id is stored, the empty-string default is sent as is.
        present?.getUserInfo(SpUtils.getString(_mContext, "userId", ""));
    }

    override fun onLeftClick(v: View) {
        super.onLeftClick(v)
        finish()
    }

    override fun <T : Any?> successAction(httpData: HttpData<T>, action: String) {
        if (httpData.code == 200) {
            // Only a UserInfo payload updates the screen; other data types on a 200 reply are
            // ignored.
            when (httpData.data) {
                is UserInfo -> {
                    tv_name.text =
                        httpData.data.address?.name
                    ImageLoaderUtil.loadImg(
                        riv_header,
                        httpData.data.address?.userIcon
                    )
                    tv_phone.text =
                        httpData.data.address?.phone
                    tv_site.text =
                        httpData.data.address?.region?.toString()
                            .plus(httpData.data.address?.address)
                    // Remembers the id of the address being shown.
                    addressId = httpData.data.address?.id
                    // The user's own icon is saved under "headimg" and then loaded into the same
                    // avatar view after the address icon.
                    SpUtils.putString(this,"headimg"
                        ,(httpData.data.userIcon+""));
                    ImageLoaderUtil.loadImg(riv_header, SpUtils.getString(getActivity(), "headimg"))
                    // The create2Code output for the user's code is shown in iv_code through
                    // Glide.
                    Glide.with(_mContext).load(EncodingHandler.create2Code(httpData.data.code,200))
                        .into(iv_code)
                }
            }
        } else{
            // Non-200 replies show the server's message; transport failures reach failedAction
            // instead.
            toast(httpData.message)
        }
    }

    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
    }
}
