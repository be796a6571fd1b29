/*
 * Lets the user enter a people count for an activity, shows the total price, and starts payment.
 * initView reads activityId and planAmount from the intent, keeps tv_money updated as the count
 * changes, and on commit sends grobLandlordActivity. A successful PayResultModel response is
 * handed to PayPresent.payThirdApp, whose outcome comes back through payResult.
 */
package com.tordarix.activitieslibrary

import android.content.Intent
import android.text.TextUtils
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.pay.RxBus
import com.hjq.base.utils.addTextWatcher
import com.hjq.base.utils.checkBlank
import com.tordarix.mvp.ipresent.ActivityPresent
import com.tordarix.mvp.ipresent.PayPresent
import com.tordarix.mvp.iview.ActivityView
import com.tordarix.mvp.iview.PayResultModel
import com.tordarix.mvp.iview.PayView
import kotlinx.android.synthetic.main.activity_activities_sign_up.*

class ActivitiesSignUpActivity : MyActivity(), ActivityView, PayView {
    override fun getLayoutId(): Int  = R.layout.activity_activities_sign_up

    override fun initView() {
        val activityId = intent.getStringExtra("activityId")
        val planAmount = intent.getStringExtra("planAmount")
        // Shows planAmount as passed, with no ￥ prefix, until a count is typed.
        tv_money.text = planAmount
        // Empty input returns early and leaves the last total shown. For example, a count of 3
        // with planAmount "50" gives 150.0, formatted through rmb_price_double.
        et_peopleCount.addTextWatcher {  if (TextUtils.isEmpty(it)) return@addTextWatcher
            val price = it.toString().toDouble()
            val totalprice = price * planAmount.toDouble()
            tv_money.text = "￥" + getString(R.string.rmb_price_double,totalprice)
        }
        val activityPresent = ActivityPresent(this,mDisposable)
        tv_commit?.setOnClickListener {
            // A null result from checkBlank ends the click without sending anything.
            val peopleCount = et_peopleCount.checkBlank("请输入报名人数")?: return@setOnClickListener
            // The pay type is 2 when rb_weChatPay is checked and 1 otherwise.
            activityPresent.grobLandlordActivity(activityId,if(rb_weChatPay.isChecked) 2 else  1,peopleCount)
        }
    }

    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        if(200 == data.code){
            when(action){
                "grobLandlordActivity" ->{
                    // Payment starts only for the grobLandlordActivity action with a code of 200
                    // and a PayResultModel payload.
                    if(data.data is PayResultModel){
                        val model: PayResultModel = data.data
                        val payPresent = PayPresent(this,this,mDisposable)
                        //跳转到第三方支付
                        payPresent.payThirdApp(model)
                    }
                }
            }
        }
    }

    override fun failedAction(errMessage: String?, action: String) {
    }

    override fun initData() {
    }

    override fun payResult(isSuccess: Boolean, payType: String?) {
        if (isSuccess){
            toast("付款成功")
            // Posts an Intent with actionType 报名成功 on RxBus before this screen finishes; on
            // failure only a toast is shown.
            RxBus.getDefault().post(Intent().putExtra("actionType","报名成功"))
            finish()
        }else{
            toast("付款失败")
        }
    }
}
