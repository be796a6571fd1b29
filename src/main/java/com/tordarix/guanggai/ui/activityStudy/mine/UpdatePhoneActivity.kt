/*
 * Lets the user change the phone number on their account. The masked stored number is shown at
 * start-up. The countdown view asks the server for a verification code for the new number typed
 * in. The update button then sends the old number, the new number, the code and the password. On
 * success it saves the new number in SpUtils and closes the screen. Each request's subscription is
 * added to mDisposable.
 */
package com.tordarix.guanggai.ui.activityStudy.mine

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.collection.ArrayMap
import com.hjq.base.ApiServices
import com.hjq.base.MyActivity
import com.hjq.base.SpUtils
import com.hjq.base.utils.rxKotlin
import com.hjq.widget.view.CountdownView
import com.tordarix.guanggai.R
import com.tordarix.guanggai.http.request.AboutLoginApi
import com.tordarix.mvp.iview.UserServiceApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 修改手机号界面
 */
class UpdatePhoneActivity : MyActivity() {


    override fun initView() {
        setTitle("修改手机号")
        setLeftIcon(R.drawable.ic_back_black)

        val mTvPhone = findViewById<TextView>(R.id.tv_phone)
        // For a stored number such as "13812345678" this shows "138****5678". A stored value
        // shorter than 11 characters is shown as it is.
        val phone = SpUtils.getString(_mContext,"phone") ?: ""
        mTvPhone.text = if (phone.length < 11) phone else phone.substring(0,3)+
                "****" +
                phone.substring(7,11)


        //发送验证码
        val mCountdownView =
            findViewById<CountdownView>(R.id.cv_password_forget_countdow_new)
        mCountdownView.setOnClickListener {
            val map: MutableMap<String,String> = ArrayMap()
            map["phone"] = findViewById<EditText>(R.id.et_new_phone).text.toString()
            // The request runs on the IO scheduler, and results are delivered on the main thread,
            // so both toasts run on the UI thread.
            val disposable = ApiServices.getInstance().create(AboutLoginApi::class.java)
                .msgCode(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        toast(it.data.toString()) },
                    {
                        toast(it.toString())
                    }
                )
            mDisposable.add(disposable)
        }


        //修改
        findViewById<TextView>(R.id.tv_update)?.setOnClickListener {

            val map: MutableMap<String,String> = ArrayMap()
            // The old number is read from stored preferences, not from the screen.
            map["phone"] = SpUtils.getString(_mContext,"phone")
            map["newPhone"] = findViewById<EditText>(R.id.et_new_phone).text.toString()
            map["msgCode"] = findViewById<EditText>(R.id.et_new_code).text.toString()
            map["password"] = findViewById<EditText>(R.id.et_password).text.toString()


            val disposable = rxKotlin(
                ApiServices.getInstance().create(UserServiceApi::class.java)
                    .updatePhone(map),
                {
                    // Only a response code of 200 counts as success. Any other code shows no
                    // message and leaves the screen open.
                    if (200 == it.code){
                        toast("手机号码修改成功")
                        // Saving the new number means a later change sends it as the old "phone"
                        // value.
                        SpUtils.putString(_mContext,"phone",findViewById<EditText>(R.id.et_new_phone).text.toString())
                        finish()
                    }
                },
                {
                    toast("手机号码修改失败")
                }
            )

            mDisposable.add(disposable)

        }



    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_update_phone
    }

    /**
     * The back icon closes the screen after the base handling runs.
     */
    override fun onLeftClick(v: View) {
        super.onLeftClick(v)
        finish()

    }

}
