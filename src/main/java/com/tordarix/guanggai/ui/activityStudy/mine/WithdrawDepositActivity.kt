/*
 * Runs the withdrawal screen: it shows the withdrawable balance, binds an Alipay or WeChat
 * account, and submits a withdrawal to the chosen one. Requests go through UserPresent, which
 * reports back through successAction and failedAction using an action name, so the balance refresh
 * and the reset after a withdrawal both end up there. The two bindings take different routes.
 * Alipay is one Rx chain that fetches auth info, runs the Alipay SDK and posts the auth code.
 * WeChat sends a SendAuth request and finishes later, when an Intent carrying the code arrives on
 * RxBus. Every subscription here is added to mDisposable, the same container handed to
 * UserPresent.
 */
package com.tordarix.guanggai.ui.activityStudy.mine

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.collection.ArrayMap

import com.alipay.sdk.app.AuthTask
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.ApiServices
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.dialog.WithDrawPassWordDialogFragment
import com.hjq.base.pay.RxBus
import com.hjq.base.utils.checkBlank
import com.hjq.base.utils.rxKotlin
import com.tordarix.guanggai.R
import com.tordarix.guanggai.utils.Constants
import com.tordarix.guanggai.widget.EditTextUtil
import com.tordarix.mvp.ipresent.UserPresent
import com.tordarix.mvp.iview.AccountInfoModel
import com.tordarix.mvp.iview.UserServiceApi
import com.tordarix.mvp.iview.UserView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import retrofit2.HttpException

class WithdrawDepositActivity : MyActivity(), UserView {

    /**
     * Created in initView and used only through safe calls, so presenter calls made before
     * initView have no effect.
     */
    var userPresent: UserPresent? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_withdraw_deposit
    }

    override fun initView() {
        setTitle("提现")
        setLeftIcon(R.drawable.ic_back_black)
        userPresent = UserPresent(this, mDisposable)
        setOnClickListener(
            findViewById<TextView>(R.id.tv_bindAli),
            findViewById<TextView>(R.id.tv_bindWeChat),
            findViewById<TextView>(R.id.tv_withdraw_deposit),
            findViewById<TextView>(R.id.tv_record),
            findViewById<LinearLayout>(R.id.ll_banks)
        )
        var et_money = findViewById<EditText>(R.id.et_money)
        // On every text change the field is passed to EditTextUtil.keepTwoDecimals with the
        // argument 9; the listener looks the view up by id again instead of using et_money.
        et_money.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                EditTextUtil.keepTwoDecimals(findViewById<EditText>(R.id.et_money), 9)
            }

        })
        //接收微信授权回调带回的 code，上传给后台进行绑定
        var disposable = RxBus.getDefault().toFlowable(Intent::class.java).subscribe(Consumer {
            // The subscription lasts as long as the activity, so a code is bound only if it
            // arrives while this screen exists. Events are matched by the "actionType" extra equal
            // to "WXEntryActivity", and the code is read from the "WEICHATCODE" extra.
            if (intent != null && "WXEntryActivity" == it.getStringExtra("actionType")) {
                var code = it.getStringExtra("WEICHATCODE")
                var params = ArrayMap<String, String>()
                params["code"] = code
                var disposable = rxKotlin(
                    ApiServices.getInstance().create(UserServiceApi::class.java).bindWechat(params),
                    {
                        // A 200 reply reloads the account info through initData; any other code
                        // only shows the failure toast.
                        if (200 == it.code) {
                            toast("微信绑定成功")
                            initData()
                        } else {
                            toast("微信绑定失败")
                        }
                    },
                    {
                        toast(it.toString())
                        Log.i("TAG", it.toString())
                    }
                )
                // The inner bind request is tracked in mDisposable too, so it shares the outer
                // RxBus subscription's lifetime handling.
                mDisposable.add(disposable)
            }
        }, Consumer<Throwable> {
            toast(it.toString())
            Log.i("TAG", it.toString())
        })
        mDisposable.add(disposable)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_banks,
            R.id.tv_bindBank -> startActivity(BankListActivity::class.java)
            R.id.tv_bindAli -> bindAliPay()
            R.id.tv_bindWeChat -> {
                // Only starts the authorization; the code comes back asynchronously through the
                // RxBus subscription set up in initView. The app is registered before the request
                // is sent.
                val wxApi: IWXAPI = WXAPIFactory.createWXAPI(_mContext, Constants.APP_ID, true)
                wxApi.registerApp(Constants.APP_ID)
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_微信登录" //用于保持请求和回调的状态，授权请求或原样带回
                wxApi.sendReq(req)
            }
            R.id.tv_withdraw_deposit -> {
                var et_money = findViewById<EditText>(R.id.et_money)
                // Nothing happens unless checkBlank returns a non-null amount.
                var money = checkBlank(et_money, "请输入金额")
                if (null != money) {
                    // One payout method must be checked; the password dialog opens only after both
                    // checks pass.
                    if (!findViewById<RadioButton>(R.id.rb_ali).isChecked && !findViewById<RadioButton>(R.id.rb_weChat).isChecked) {
                        toast("请选择提现方式")
                        return
                    }
                    var fragment=WithDrawPassWordDialogFragment.newInstance()
                    // The callback receives the entered password. showDialog opens a loading
                    // dialog that successAction or failedAction later closes. If both buttons were
                    // checked, Alipay is used, and the amount string goes to the presenter
                    // unchanged.
                    fragment.setOnclick { password ->
                        showDialog()
                        var rb_ali = findViewById<RadioButton>(R.id.rb_ali)
                        if (rb_ali.isChecked) {
                            userPresent?.alipayWithdraw(money, password)
                        } else {
                            var rb_weChat = findViewById<RadioButton>(R.id.rb_weChat)
                            if (rb_weChat.isChecked) {
                                userPresent?.wechatWithdraw(money, password)
                            }
                        }
                    }
                    fragment.show(supportFragmentManager,"")
                }
            }
            R.id.tv_record -> {
                startActivity(WithdrawalRecordActivity::class.java)

            }
        }
    }

    override fun onLeftClick(view: View) {
        super.onLeftClick(view)
        finish()
    }

    override fun initData() {
        userPresent?.accountInfo()
    }

    /**
     * Only code 200 is acted on, and action names not listed here fall through with no effect.
     */
    override fun <T> successAction(data: HttpData<T>, action: String) {
        if (200 == data.code) {
            when (action) {
                "accountInfo" -> {
                    if (data.data is AccountInfoModel) {
                        var data = data.data
                        var tv_money = findViewById<TextView>(R.id.tv_money)
                        // Shows the withdraw field of AccountInfoModel through the
                        // rmb_price_double format string.
                        tv_money.text = getString(R.string.rmb_price_double, data.withdraw)
                    }
                }
                "alipayWithdraw", "wechatWithdraw" -> {
                    // After a submitted withdrawal the amount field is cleared and the balance is
                    // fetched again so the new figure is shown.
                    hideDialog()
                    ToastUtils.showLong("提现申请已提交")
                    var et_money = findViewById<EditText>(R.id.et_money)
                    et_money.setText("")
                    userPresent?.accountInfo()
                }
            }
        }
    }

    /**
     * Failures close the loading dialog opened for the withdrawal and show the error.
     */
    override fun failedAction(errMessage: String?, action: String) {
        hideDialog()
        toast(errMessage)
    }
    /**
     * flatMap chains the two requests. The auth info's data string goes to AuthTask.authV2, whose
     * result is wrapped in AuthResult to read authCode, and that code becomes the body of
     * bindAliPay. authV2 is a blocking SDK call, so subscribeOn(Schedulers.io()) keeps the whole
     * step off the main thread, while results are observed on the main thread for the toasts.
     */
    fun bindAliPay() {
       var disposable= ApiServices.getInstance().create(UserServiceApi::class.java).aliAuthInfo().flatMap {
            //调取接口，使用支付宝sdk进行授权
            var result = AuthTask(activity).authV2(it.data,true)
            var authResult = AuthResult(result, true)
            //获取到授权码 上传给后台进行绑定
            var authCode = authResult.authCode
            Log.i("TAGGA",authCode)
            var params= ArrayMap<String, String>()
            params["authCode"] = authCode
            ApiServices.getInstance().create(UserServiceApi::class.java).bindAliPay(params)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (200 == it.code) {
                toast("支付宝绑定成功")
                initData()
            } else {
                toast("支付宝绑定失败")
            }
        },{
            // Only HTTP errors are shown, using the "message" field of the JSON error body; a body
            // that is empty or not JSON shows a plain failure.
            if (it is HttpException) {
                var errorBody = it.response()?.errorBody()?.string()
                var message = try { JSONObject(errorBody).optString("message") } catch (e: Exception) { "支付宝绑定失败" }
                ToastUtils.showShort(message)
            }
        })
        mDisposable.add(disposable)
    }
}
