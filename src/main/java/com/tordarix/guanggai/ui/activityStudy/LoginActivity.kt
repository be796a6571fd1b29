/*
 * Drives the login screen, which offers four ways in: phone plus password, phone plus SMS code,
 * WeChat and Alipay. Each path posts its credentials, with the device's Android ID as clientId, to
 * an AboutLoginApi endpoint. A successful HttpData<LoginBean> goes to processValue, which logs
 * into the JMessage IM client, saves the user's fields through SpUtils, sets a JPush alias and
 * opens MainActivity. The text of tv_message_login is the only record of which form mode is
 * active, and both the mode toggle and the login button branch on it. WeChat login is split:
 * tapping iv_wx only sends the authorisation request, and the resulting code comes back as an
 * Intent on RxBus through the subscription made in initView.
 */
package com.tordarix.guanggai.ui.activityStudy

import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.collection.ArrayMap
import cn.jpush.android.api.JPushInterface
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.api.BasicCallback
import com.alipay.sdk.app.AuthTask
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.ApiServices
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.SpUtils
import com.hjq.base.pay.RxBus
import com.hjq.base.utils.rxKotlin
import com.hjq.base.utils.SharePreferenceManager
import com.tordarix.guanggai.R
import com.tordarix.guanggai.utils.Constants
import com.tordarix.guanggai.chat.activity.MainActivity
import com.tordarix.guanggai.chat.database.UserEntry
import com.tordarix.guanggai.helper.InputTextHelper
import com.tordarix.guanggai.http.request.AboutLoginApi
import com.tordarix.guanggai.http.response.LoginBean
import com.tordarix.guanggai.ui.activityStudy.mine.AuthResult
import com.tordarix.mvp.iview.UserServiceApi
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_loginstyudy.*
import org.json.JSONObject
import retrofit2.HttpException

class LoginActivity : MyActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_loginstyudy
    }

    /**
     * Wires input validation, click handlers, the RxBus listener for the WeChat code and the mode
     * toggle; the WeChat result reaches this screen only through the subscription created here.
     */
    override fun initView() {
        //用户输入登陆
        InputTextHelper.with(this)
            .addView(et_forget_phone)
            .addView(et_password_forget_passs)
            .setMain(tv_longin)
            .setListener(object : InputTextHelper.OnInputTextListener {
                // Returns true only for an 11-character phone plus a password or code of at least
                // 6 characters. For example, 11 and 5 characters gives false, and a 10-character
                // phone gives false without the second field being read.
                override fun onInputChange(helper: InputTextHelper?): Boolean {
                    return if (et_forget_phone.text.toString().length == 11) {
                        et_password_forget_passs.text.toString().length >= 6
                    } else {
                        false
                    }
                }

            }).build()

        // These four views go to onClick; the other clickable views get their own lambdas below.
        setOnClickListener(R.id.tv_longin, R.id.tv_zhuce, R.id.iv_wx,R.id.iv_ali)
        //通过 Rxbus 接收微信鉴权返回的 code 字符串
        val subscription = RxBus.getDefault().toFlowable(Intent::class.java).subscribe({
            if (intent != null) {
                if ("WXEntryActivity" == it.getStringExtra("actionType")) {
                    val code = it.getStringExtra("WEICHATCODE")
                    val params = ArrayMap<String, String>()
                    params.put("code", code)
                    params.put("clientId", DeviceUtils.getAndroidID())
                    val observable =
                        ApiServices.getInstance().create(AboutLoginApi::class.java)
                            .wechatLogin(params)
                    val disposable = observable.rxKotlin({
                        // A non-200 reply is dropped without any message. With 200, a null or
                        // empty phone sends the user to RegistrationMaterialActivity instead of
                        // logging in.
                        if (200 == it.code) {
                            if(!TextUtils.isEmpty(it.data.phone)) {
                                processValue(it)
                            }else{
                                startActivity(RegistrationMaterialActivity::class.java)
                            }
                        }
                    }, {
                        toast(it.toString())
                        Log.i("TAG", it.toString())
                    })
                    mDisposable.add(disposable)
                }
            }
        }, {
            // Only HttpException errors are reported, using the message field of the JSON error
            // body.
            if (it is HttpException) {
                val msg = it.response()?.errorBody()?.string()
                ToastUtils.showShort(JSONObject(msg).optString("message"))
            }
        })
        mDisposable.add(subscription)
        // The label names the mode a tap switches to. While it reads 验证码登录 the form is in password
        // mode, so the tap turns the field into numeric code entry, shows tv_count and flips the
        // label. The else branch restores password entry and hides tv_count.
        tv_message_login.setOnClickListener {
            if (tv_message_login.text == "验证码登录") {
                et_password_forget_passs.removeInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
                et_password_forget_passs.removeInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                et_password_forget_passs.addInputType(InputType.TYPE_CLASS_NUMBER)
                et_password_forget_passs.setHint("请输入验证码")
                // Clearing the field means text typed in one mode is never sent as the other kind
                // of credential.
                et_password_forget_passs.setText("")
                tv_message_login.text = "账号密码登录"
                tv_count.visibility = View.VISIBLE
            } else {
                et_password_forget_passs.removeInputType(InputType.TYPE_CLASS_NUMBER)
                et_password_forget_passs.removeInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                et_password_forget_passs.addInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
                // Resets the field's icon to mVisibleDrawable, hides it and refreshes the drawable
                // state for password entry.
                et_password_forget_passs.mCurrentDrawable =
                    et_password_forget_passs!!.mVisibleDrawable
                et_password_forget_passs.setDrawableVisible(false)
                et_password_forget_passs.refreshDrawableStatus()
                et_password_forget_passs.setHint("请输入密码")
                et_password_forget_passs.setText("")
                tv_message_login.text = "验证码登录"
                tv_count.visibility = View.GONE
            }
        }
        tv_count.setOnClickListener {
            // The countdown starts before the request is sent. The error callback stops it, but a
            // non-200 success reply leaves it running. Whatever is in the phone field is sent
            // unchecked.
            tv_count.start()
            val params = ArrayMap<String, String>()
            params.put("phone", et_forget_phone.text.toString())
            val msgCode = ApiServices.getInstance().create(AboutLoginApi::class.java)
                .msgCode(params)
            msgCode.rxKotlin({
                if (200 == it.code) {
                    toast("验证码发送成功")
                }
            }, {
                tv_count.stop()
            })
        }
        tv_password.setOnClickListener {
            startActivity(ResetActivity::class.java)
        }
    }

    override fun initData() {

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_zhuce -> {
                startActivity(SelectTheActivity::class.java)
            }

            R.id.tv_longin -> {
                // Uses the same label test as the toggle. Password mode sends phone and password
                // to login, and code mode sends phone and msgCode to codeLogin.
                if (tv_message_login.text == "验证码登录") {
                    val pms = ArrayMap<String, String>()
                    pms.put("clientId", DeviceUtils.getAndroidID())
                    pms.put("phone", et_forget_phone.text.toString())
                    pms.put("password", et_password_forget_passs.text.toString())
                    val observable =
                        ApiServices.getInstance().create(AboutLoginApi::class.java)
                            .login(pms)
                    val disposable = observable
                        .subscribeOn(Schedulers.io()) // 被观察者，数据流所产生的线程
                        .observeOn(AndroidSchedulers.mainThread()) // 观察者，消费数据所在的线程
                        .subscribe({
                            processValue(it)
                        }, {
                            if (it is HttpException) {
                                val msg = it.response()?.errorBody()?.string()
                                // A missing or non-JSON error body makes JSONObject throw, and the
                                // catch falls back to the exception's own message.
                                ToastUtils.showShort(try { JSONObject(msg).optString("message") } catch (e: Exception) { it.message })
                            }
                        })
                    mDisposable.add(disposable)
                } else {
                    val pms = ArrayMap<String, String>()
                    pms.put("clientId", DeviceUtils.getAndroidID())
                    pms.put("phone", et_forget_phone.text.toString())
                    pms.put("msgCode", et_password_forget_passs.text.toString())
                    val observable =
                        ApiServices.getInstance().create(AboutLoginApi::class.java)
                            .codeLogin(pms)
                    // Only a success handler is given here; processValue itself checks for code
                    // 200.
                    observable.rxKotlin({
                        processValue(it)
                    })
                }
            }
            R.id.iv_wx -> {
                // Only starts the WeChat authorisation. The code arrives later through the RxBus
                // subscription in initView, and WeChat echoes the state value back with its
                // response.
                val wxApi = WXAPIFactory.createWXAPI(_mContext, Constants.APP_ID, true)
                wxApi.registerApp(Constants.APP_ID)
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_微信登录"
                wxApi.sendReq(req)
            }
            R.id.iv_ali ->{
                // Chains two requests. aliAuthInfo returns the auth info string that authV2 uses
                // to run the Alipay authorisation, and the authCode that AuthResult parses from
                // the result is then sent to aliLogin.
                var observable =
                    ApiServices.getInstance().create(UserServiceApi::class.java).aliAuthInfo()
                        .flatMap(object :Function<HttpData<String>, ObservableSource<HttpData<LoginBean>>>{
                            override fun apply(t: HttpData<String>): ObservableSource<HttpData<LoginBean>> {
                                // authV2 blocks until the user finishes in Alipay. Because
                                // subscribeOn(Schedulers.io()) applies to the whole upstream, this
                                // flatMap runs on an io thread rather than the main thread.
                                val authV2 = AuthTask(getActivity()).authV2(t.data, true)
                                val aliAuthResult = AuthResult(authV2, true)
                                val authCode = aliAuthResult.authCode
                                Log.i("TAGGA",authCode)
                                //对结果进行处理
                                val params = ArrayMap<String, String>()
                                params.put("code", authCode)
                                params.put("clientId", DeviceUtils.getAndroidID())
                                return ApiServices.getInstance().create(AboutLoginApi::class.java).aliLogin(params)
                            }

                        })
                val disposable = observable
                    .subscribeOn(Schedulers.io()) // 被观察者，数据流所产生的线程
                    .observeOn(AndroidSchedulers.mainThread()) // 观察者，消费数据所在的线程
                    .subscribe({
                        // A non-200 reply gets a generic failure toast; processValue repeats the
                        // 200 check anyway.
                        if(200==it.code){
                            processValue(it)
                        }else{
                            toast("登陆失败")
                        }
                    }, {
                        if (it is HttpException) {
                            val msg = it.response()?.errorBody()?.string()
                            ToastUtils.showShort(try { JSONObject(msg).optString("message") } catch (e: Exception) { it.message })
                        }
                    })
                mDisposable.add(disposable)
            }
        }
    }

    /****
     * 处理返回来的value
     */
    fun processValue(value: HttpData<LoginBean>) {
        // Any code other than 200 shows the server's message. On 200, the loading dialog stays up
        // until the JMessage callback, which hides it on both outcomes.
        if (value.code == 200) {
            showDialog()
            // Logs into the JMessage IM client under the server's userId. Saving preferences and
            // leaving the screen happen only when this login returns responseCode 0.
            JMessageClient.login(value.data.userId, "123456", object : BasicCallback() {
                override fun gotResult(responseCode: Int, responseMessage: String) {
                    if (responseCode == 0) {
                        SpUtils.putString(this@LoginActivity, "phone", value.data.phone)
                        SpUtils.putString(this@LoginActivity, "userId", "${value.data.userId}")
                        SpUtils.putString(this@LoginActivity, "nickName", "${value.data.nickName}")
                        SpUtils.putString(this@LoginActivity, "code", "${value.data?.code}")
                        val region = value.data?.address?.region
                        val address = value.data?.address?.address
                        SpUtils.putString(this@LoginActivity, "address", "$region$address")
                        Log.i("AAAAAAA","${value.data.userId}-------->${SpUtils.getString(_mContext, "userId")}")
                        // The type flag depends only on the first role: ROLE_LANDLORD gives 0 and
                        // anything else gives 1, so a list with ROLE_LANDLORD second still gives
                        // 1. A null or empty list leaves any earlier stored type untouched.
                        value.data?.roles?.run {
                            if (0 < size) {
                                var type = "1"
                                if ("ROLE_LANDLORD" == this[0]) {
                                    type = "0"
                                }
                                SpUtils.putString(this@LoginActivity, "type", type)
                            }
                        }
                        //保存密码
                        SharePreferenceManager.setCachedPsw(et_password_forget_passs.text.toString())
                        //没有头像文件时清除缓存的头像路径
                        val myInfo = JMessageClient.getMyInfo()
                        // Reads info from the session just opened. A user without an avatar file
                        // gets the cached avatar path cleared, so a path stored earlier is not
                        // shown for this account.
                        if (myInfo.avatarFile == null) {
                            SharePreferenceManager.setCachedAvatarPath(null)
                        }
                        // 登陆成功后初始化 user data
                        val userName = myInfo.userName
                        val appKey = myInfo.appKey
                        // Saves a local UserEntry for this userName and appKey only when none
                        // exists, so repeated logins add no duplicates.
                        if (UserEntry.getUser(userName, appKey) == null) {
                            UserEntry(userName, appKey).save()
                        }
                        // Sets the userId as the JPush alias with sequence 0, then opens
                        // MainActivity. finish() removes this screen, so back navigation does not
                        // return to login.
                        JPushInterface.setAlias(_mContext, 0, value.data.userId)
                        val intent = Intent(_mContext, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                        toast("登陆成功")
                    } else {
                        toast("登陆失败")
                    }
                    hideDialog()
                }

            })
        } else {
            toast(value.message)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown that tapping tv_count started, once the screen is destroyed.
        if (tv_count != null) {
            tv_count.stop()
        }
    }

}
