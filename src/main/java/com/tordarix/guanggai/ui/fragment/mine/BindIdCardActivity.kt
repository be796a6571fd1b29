/*
 * Screen that reads a name and an ID card number, posts them through UserServiceApi.bindIdcard,
 * and closes itself once the server answers with code 200. Both fields are checked inside the
 * click handler, so no request is sent until each one passes checkBlank.
 */
package com.tordarix.guanggai.ui.fragment.mine

import android.widget.EditText
import androidx.collection.ArrayMap
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.ApiServices
import com.hjq.base.MyActivity
import com.hjq.base.utils.checkBlank
import com.hjq.base.utils.rxKotlin
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.UserServiceApi
import kotlinx.android.synthetic.main.activity_bind_id_card.*

class BindIdCardActivity: MyActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_bind_id_card
    }

    override fun initView() {
        tv_commit.setOnClickListener {
            //校验姓名
            val realName = checkBlank<EditText>(et_name, "请输入姓名") ?: return@setOnClickListener
            //校验身份证号码
            val idNum = checkBlank<EditText>(et_idNum, "请输入身份证号码") ?: return@setOnClickListener
            // The server reads the two values under the keys realName and idcard.
            val map = ArrayMap<String, String>()
            map.put("realName", realName)
            map.put("idcard", idNum)
            // Adding the subscription to mDisposable puts it in the activity's shared container;
            // the error callback does nothing, so a network failure shows no message.
            mDisposable.add(
                rxKotlin(
                    ApiServices.getInstance().create(UserServiceApi::class.java).bindIdcard(map),
                    {
                        // Only code 200 counts as success; any other code keeps the screen open so
                        // the user can try again.
                        if (200 == it.code) {
                            ToastUtils.showShort("绑定成功")
                            finish()
                        } else {
                            ToastUtils.showShort("绑定失败")
                        }
                    },{

                    }
                )
            )
        }
    }

    override fun initData() {

    }
}
