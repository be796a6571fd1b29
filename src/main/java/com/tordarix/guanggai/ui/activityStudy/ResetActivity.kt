/*
 * Resets a password by phone number. One button requests an SMS code through AboutLoginApi.msgCode
 * and starts a countdown on that button; another validates four fields and sends them to resetPwd.
 * Both requests go through rxKotlin with a success and an error callback, and success acts only
 * when the response code is 200. onDestroy stops the countdown.
 */
package com.tordarix.guanggai.ui.activityStudy

import android.util.ArrayMap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.hjq.base.ApiServices
import com.hjq.base.MyActivity
import com.hjq.base.utils.checkBlank
import com.hjq.base.utils.rxKotlin
import com.hjq.widget.view.CountdownView
import com.tordarix.guanggai.R
import com.tordarix.guanggai.http.request.AboutLoginApi

/**
 * 修改密码
 */
class ResetActivity : MyActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_reset
    }

    override fun initView() {
        findViewById<CountdownView>(R.id.tv_message)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {

                // A null from checkBlank ends the click before the countdown starts, so no code is
                // requested without a phone number.
                val phone = checkBlank(findViewById<EditText>(R.id.et_original), "请输入手机号码") ?: return
                // The countdown starts before the request returns; the error callback stops it so
                // the user can ask again.
                findViewById<CountdownView>(R.id.tv_message).start()
                val map: MutableMap<String, String> = ArrayMap()
                map["phone"] = phone
                // 发送短信验证码
                rxKotlin(
                    ApiServices.getInstance()
                        .create(AboutLoginApi::class.java).msgCode(map),
                    {
                        // Only code 200 shows a toast; any other code leaves the countdown running
                        // with no message from here.
                        if (200 == it.code) {
                            toast("验证码发送成功")
                        }
                    },
                    error = {
                        findViewById<CountdownView>(R.id.tv_message).stop()
                    }
                )

            }

        })
        findViewById<TextView>(R.id.tv_update).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The four fields are checked in order and the first null result ends the click,
                // so the dialog and the request only happen once all four are present.
                val phone = checkBlank(findViewById<EditText>(R.id.et_original), "请输入手机号码")
                    ?: return
                val code = checkBlank(findViewById<EditText>(R.id.et_code), "请输入验证码")
                    ?: return
                val newPass = checkBlank(findViewById<EditText>(R.id.et_new_pass), "请输入新密码")
                    ?: return
                val rePassword = checkBlank(findViewById<EditText>(R.id.et_new_pass_new), "请再次输入新密码")
                    ?: return
                // This mismatch check runs before showDialog, so returning early leaves no
                // progress dialog open.
                if (newPass != rePassword) {
                    toast("两次密码不一致")
                    return
                }

                // Both callbacks call hideDialog first, so the dialog closes on success, on a
                // non-200 code and on error.
                showDialog()
                val map = ArrayMap<String, String>()
                map["msgCode"] = code
                map["newPassword"] = newPass
                map["phone"] = phone
                map["rePassword"] = rePassword
                // 重置密码
                rxKotlin(
                    ApiServices.getInstance()
                        .create(AboutLoginApi::class.java).resetPwd(map),
                    {
                        hideDialog()
                        // The screen finishes only on code 200; any other code keeps the filled
                        // form open for another try.
                        if (200 == it.code) {
                            toast("修改密码成功")
                            finish()
                        }
                    },
                    error = {
                        hideDialog()
                    }
                )


            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // 关闭计时
        if (findViewById<CountdownView>(R.id.tv_message) != null) {
            findViewById<CountdownView>(R.id.tv_message).stop()
        }
    }

    override fun initData() {
    }
}
