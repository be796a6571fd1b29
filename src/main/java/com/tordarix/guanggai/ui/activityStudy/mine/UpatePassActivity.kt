/*
 * Lets the user change their password: the button passes the original, new and repeated new
 * password fields to UserPresent, which replies through successAction or failedAction. A reply
 * with code 200 ends the chat session and returns to the login screen. A successful reply with any
 * other code does nothing.
 */
package com.tordarix.guanggai.ui.activityStudy.mine

import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.jpush.im.android.api.JMessageClient

import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.utils.SharePreferenceManager
import com.tordarix.guanggai.R
import com.tordarix.guanggai.chat.utils.ToastUtil
import com.tordarix.guanggai.helper.ActivityStackManager
import com.tordarix.guanggai.ui.activityStudy.LoginActivity
import com.tordarix.mvp.ipresent.UserPresent
import com.tordarix.mvp.iview.UserView

class UpatePassActivity : MyActivity(), UserView {

    var present : UserPresent? = null

    override fun getLayoutId(): Int { return R.layout.activity_update_pass }

    override fun initView() {
       setTitle("修改密码")
            setLeftIcon(R.drawable.ic_back_black)
        // The presenter is only assigned here, so the click listener below depends on initView
        // having run; it is given the base class's mDisposable.
        present = UserPresent(this, mDisposable)

        findViewById<TextView>(R.id.tv_update).setOnClickListener {
            // The text is read at click time. Nothing here checks that the two new entries match;
            // all three raw strings go to updatePwd.
            present?.updatePwd(findViewById<EditText>(R.id.et_original).text.toString(),findViewById<EditText>(R.id.et_new_pass).text.toString(),findViewById<EditText>(R.id.et_new_pass_new).text.toString())
        }
    }

    override fun initData() { }

    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        if (200 == data.code) {
            toast("密码修改成功")
            val myInfo = JMessageClient.getMyInfo() //获取DefaultUser中的用户个人信息
            if (myInfo != null) { //检查是否已登录，避免空指针
                // The username and avatar path are saved while myInfo is still available, before
                // the logout below.
                SharePreferenceManager.setCachedUsername(myInfo.getUserName())
                if (myInfo.getAvatarFile() != null) {
                    val avatFile = myInfo.getAvatarFile()
                    SharePreferenceManager.setCachedAvatarPath(avatFile.getAbsolutePath()) //把头像的路径缓存下来
                }
                JMessageClient.logout() //退出登录
                startActivity(LoginActivity::class.java)
                // LoginActivity is started before the stack is cleared, and its class is passed to
                // finishAllActivities.
                ActivityStackManager.getInstance().finishAllActivities(LoginActivity::class.java)
            } else {
                // Reached when no user is logged in. The password change has already succeeded,
                // but there is no logout or navigation, so this screen stays open.
                ToastUtil.shortToast(this, "退出失败")
            }
        }
    }

    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
    }

    override fun onLeftClick(v: View) {
        super.onLeftClick(v)
        finish()
    }


}
