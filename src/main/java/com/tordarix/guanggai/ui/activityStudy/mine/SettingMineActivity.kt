/*
 * Settings screen for the signed-in account. It shows the cached avatar, sends taps to the edit
 * screens and H5 agreement pages, uploads a new avatar, and binds WeChat or Alipay. initView
 * creates the UserPresent that later calls go through. It also subscribes to RxBus Intents whose
 * actionType is "WXEntryActivity" and posts the WeChat code they carry to bindWechat. Presenter
 * replies come back through successAction or failedAction, keyed by an action string. Every Rx
 * subscription, including the presenter's, goes into the shared mDisposable container.
 */
package com.tordarix.guanggai.ui.activityStudy.mine

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.collection.ArrayMap

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.UserInfo

import com.alipay.sdk.app.AuthTask
import com.bumptech.glide.Glide
import com.hjq.base.ApiServices
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.SpUtils
import com.hjq.base.dialog.AlertDialogFactory
import com.hjq.base.pay.RxBus
import com.hjq.base.utils.FileUtils
import com.hjq.base.utils.GlideEngine
import com.hjq.base.utils.SharePreferenceManager
import com.hjq.widget.layout.SettingBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.tordarix.guanggai.R
import com.tordarix.guanggai.utils.Constants
import com.tordarix.guanggai.chat.utils.ToastUtil
import com.tordarix.guanggai.helper.ActivityStackManager
import com.tordarix.guanggai.ui.activityStudy.H5Activity
import com.tordarix.guanggai.ui.activityStudy.LoginActivity
import com.tordarix.guanggai.ui.fragment.mine.BindIdCardActivity
import com.tordarix.guanggai.utils.ImageLoaderUtil
import com.tordarix.guanggai.widget.roundness.RCImageView
import com.tordarix.mvp.ipresent.UserPresent
import com.tordarix.mvp.iview.AccountInfoModel
import com.tordarix.mvp.iview.UserServiceApi
import com.tordarix.mvp.iview.UserView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.utils.rxKotlin
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Implements UserView so that UserPresent can report results back through successAction and
 * failedAction.
 */
class SettingMineActivity : MyActivity(), UserView {
    /**
     * Nullable until initView assigns it, and every use goes through ?., so a call made before
     * initView quietly does nothing.
     */
    var present: UserPresent? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_setting_mine
    }

    override fun initView() {
        // Passing mDisposable lets the presenter's requests share this activity's disposable
        // container.
        present = UserPresent(this, mDisposable)
        setTitle("设置")
        // The avatar comes from the "headimg" preference value; a newly picked image is shown with
        // Glide in onClick instead.
        ImageLoaderUtil.loadImg(
            findViewById<RCImageView>(R.id.iv_person_data_avatar),
            SpUtils.getString(this, "headimg")
        )
        setLeftIcon(R.drawable.ic_back_black)
        // These ids go to onClick. onClick has no branch for the name bar, whose tap is handled by
        // the direct listener set below.
        setOnClickListener(
            R.id.tv_agreement,
            R.id.tv_privacy,
            R.id.sb_person_data_name,
            R.id.sb_person_data_phone,
            R.id.sb_person_data_pass,
            R.id.sb_person_data_site,
            R.id.fl_person_data_head,
            R.id.tv_bindAli,
            R.id.tv_bindWeChat,
            R.id.tv_bindIdCart
        )
        // The exit text is wired on its own rather than through onClick; with ?. a missing view
        // skips the listener.
        findViewById<TextView>(R.id.tv_exit)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Logout()
            }
        })
        findViewById<View>(R.id.sb_person_data_name).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(UpdateNickNameActivity::class.java)
            }
        })
        findViewById<View>(R.id.sb_person_data_allAddress).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(AddressActivity::class.java)
            }
        })

        // Receives Intents from RxBus. Only those whose "actionType" extra is "WXEntryActivity"
        // are used, and their "WEICHATCODE" extra is sent as "code" to bindWechat.
        val disposable = RxBus.default.toFlowable(Intent::class.java)
            .subscribe(object : Consumer<Intent?> {
                override fun accept(t: Intent?) {
                    if (t != null && "WXEntryActivity" == t.getStringExtra("actionType")) {
                        val code = t.getStringExtra("WEICHATCODE")
                        val params = ArrayMap<String, String>()
                        params["code"] = code
                        val disposable = ApiServices.instance
                            .create(UserServiceApi::class.java)
                            .bindWechat(params).rxKotlin(
                                {
                                    // A code of 200 counts as success. initData then reloads
                                    // account info so the WeChat bar shows the new nickname.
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
                        // The nested request gets its own disposable, so it can be cleared along
                        // with the RxBus subscription.
                        mDisposable.add(disposable)
                    }
                }
            }, object : Consumer<Throwable> {
                // In RxJava an error ends the subscription, so once this runs no further WeChat
                // Intents are handled.
                override fun accept(t: Throwable) { // 异常处理
                    toast(t.toString())
                    Log.i("TAG", t.toString())
                }
            })

        // Tying the subscription to mDisposable keeps it alive only as long as the container.
        mDisposable.add(disposable)
    }

    /**
     * [View.OnClickListener]
     */
    override fun onClick(view: View) {
        when (view.getId()) {
            R.id.fl_person_data_head -> {
                // Opens the gallery for exactly one image. The first result is previewed at once,
                // before the upload finishes, so the preview stays even if the upload fails.
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .isUseCustomCamera(false)
                    .selectionMode(PictureConfig.SINGLE)
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: MutableList<LocalMedia>) {
                            if (!result.isEmpty()) {
                                Glide.with(this@SettingMineActivity)
                                    .load(result[0].path)
                                    .into(findViewById<RCImageView>(R.id.iv_person_data_avatar)!!)
                                // 处理返回的图片
                                val file = File(
                                    FileUtils.getRealPathFromUri(_mContext, Uri.parse(result[0].path))
                                )
                                val body: RequestBody =
                                    RequestBody.create(
                                        MediaType.parse("multipart/form-data;charset=UTF-8"),
                                        file
                                    )
                                // The form field name "headPic" and the file's own name label the
                                // upload. The reply reaches successAction through the else branch.
                                val part = MultipartBody.Part.createFormData(
                                    "headPic",
                                    file.name, body
                                )
                                present?.updateUserIcon(part)
                            }
                        }

                        override fun onCancel() {
                            // 取消
                        }
                    })
            }
            R.id.sb_person_data_pass -> {
                startActivity(UpatePassActivity::class.java)
            }
            R.id.sb_person_data_phone -> {
                startActivity(UpdatePhoneActivity::class.java)
            }
            R.id.sb_person_data_site -> {
                // The "addressId" value from getString is handed to the edit screen as an extra.
                startActivity(
                    Intent(_mContext, UpdateAddressActivity::class.java)
                        .putExtra("addressId", getString("addressId"))
                )
            }
            R.id.tv_agreement -> {
                // Both agreement entries open H5Activity. typeValue picks the page and showChecked
                // false is passed.
                var intent = Intent(_mContext, H5Activity::class.java)
                intent.putExtra("typeValue", "服务协议")
                intent.putExtra("showChecked", false)
                startActivity(intent)
            }
            R.id.tv_privacy -> {
                var intent = Intent(_mContext, H5Activity::class.java)
                intent.putExtra("typeValue", "隐私政策")
                intent.putExtra("showChecked", false)
                startActivity(intent)
            }
            R.id.tv_bindWeChat -> {
                // A non-empty right text means an account is already bound. In that case a confirm
                // dialog must be accepted before rebinding, and cancel does nothing. An empty text
                // binds at once.
                if (!TextUtils.isEmpty(findViewById<SettingBar>(R.id.tv_bindWeChat).getRightText())) {
                    AlertDialogFactory.createFactory(getActivity()).getAlertDialog(null, "确定换绑微信吗？", "确定", "取消",
                        object : AlertDialogFactory.OnClickListener {
                            override fun onClick(dialog: AlertDialog?, view: View?) {
                                bindWeChat()
                            }
                        }, null)
                } else {
                    bindWeChat()
                }
            }
            R.id.tv_bindIdCart -> {
                startActivity(BindIdCardActivity::class.java)
            }
            R.id.tv_bindAli -> {
                // Same confirm-before-rebind rule as WeChat, applied to the Alipay bar.
                if (!TextUtils.isEmpty(findViewById<SettingBar>(R.id.tv_bindAli).getRightText())) {
                    AlertDialogFactory.createFactory(getActivity()).getAlertDialog(null, "确定换绑支付宝吗？", "确定", "取消",
                        object : AlertDialogFactory.OnClickListener {
                            override fun onClick(dialog: AlertDialog?, view: View?) {
                                bindAliPay()
                            }
                        }, null)
                } else {
                    bindAliPay()
                }
            }
        }
    }

    /**
     * Sorts presenter replies by action. "accountInfo" fills the binding bars, and every other
     * action is read as the avatar upload result.
     */
    override fun <T> successAction(data: HttpData<T>, action: String) {
        when (action) {
            "accountInfo" -> {
                // The type check smart-casts data.data. A payload of any other type is dropped
                // without feedback.
                if (data.data !is AccountInfoModel) return
                val accountInfoModel = data.data
                // An empty nickname leaves the bar's current text as it is.
                if (!TextUtils.isEmpty(accountInfoModel.wechatNickName)) {
                    findViewById<SettingBar>(R.id.tv_bindWeChat).setRightText(accountInfoModel.wechatNickName)
                }
                if (!TextUtils.isEmpty(accountInfoModel.aliNickName)) {
                    findViewById<SettingBar>(R.id.tv_bindAli).setRightText(accountInfoModel.aliNickName)
                }
            }
            else -> {
                // A code of 200 gives the success toast; any other code, for example 500, gives
                // the failure toast.
                toast(if (200 == data.code) "头像修改成功" else "头像修改失败")
            }
        }

    }

    override fun failedAction(errMessage: String?, action: String) {
        // Every failed action shows the raw error message, whatever action it was.
        toast(errMessage)
    }

    /**
     * 注销退出
     */
    fun Logout() {
        // Logout needs a JMessage user. If getMyInfo returns null, nothing is logged out and only
        // a failure toast appears.
        val myInfo: UserInfo? = JMessageClient.getMyInfo()
        if (myInfo != null) {
            // The username and avatar path are cached before logout, while myInfo can still be
            // read.
            SharePreferenceManager.setCachedUsername(myInfo.getUserName())
            if (myInfo.getAvatarFile() != null) {
                val avatarFile: File = myInfo.getAvatarFile()
                SharePreferenceManager.setCachedAvatarPath(avatarFile.absolutePath)
            }
            //退出登录
            JMessageClient.logout()
            // Login is started first, then every activity except LoginActivity is finished, so
            // Login is the one left.
            startActivity(LoginActivity::class.java)
            ActivityStackManager.getInstance().finishAllActivities(LoginActivity::class.java)
        } else {
            ToastUtil.shortToast(this, "退出失败")
        }
    }

    override fun onLeftClick(view: View?) {
        super.onLeftClick(view)
        // Finishes after the base handling, so the back icon always closes this screen.
        finish()
    }

    override fun initData() {
        // Asks for account info. The reply arrives in successAction as "accountInfo" and fills in
        // the bound nicknames.
        present?.accountInfo()
    }

    /**
     * 微信登录
     */
    fun bindWeChat() {
        // Only sends the WeChat authorization request; the code is expected back through the RxBus
        // subscription set up in initView.
        val api = WXAPIFactory.createWXAPI(
            _mContext, Constants.APP_ID, true
        )
        api.registerApp(Constants.APP_ID)
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_微信登录";
        api.sendReq(req);
    }

    fun bindAliPay() {
        // Gets the Alipay auth string from the server and runs AuthTask.authV2 inside flatMap. It
        // then reads the authCode from the result and posts it to bindAliPay.
        val disposable =  ApiServices.instance.create(UserServiceApi::class.java).aliAuthInfo()
            .flatMap {
                val authTask = AuthTask(getActivity())
                // authV2 blocks while the Alipay flow runs. subscribeOn(Schedulers.io()) keeps
                // this flatMap, and the upstream request, off the main thread.
                val result = authTask.authV2(it.data, true)
                val authResult = AuthResult(result, true)
                val authCode = authResult.authCode
                val params = ArrayMap<String, String>()
                params["authCode"] = authCode
                return@flatMap ApiServices.instance
                    .create(UserServiceApi::class.java)
                    .bindAliPay(params)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<HttpData<com.tordarix.mvp.iview.UserInfo>> {
                if (200 == it.code) {
                    toast("支付宝绑定成功")
                    initData()
                } else {
                    toast("支付宝绑定失败")
                }
            }, Consumer<Throwable> { // 异常处理
                // Only HttpException errors show a message. The error body is parsed as JSON and
                // its "message" field is toasted; a body that is empty or not JSON shows a plain
                // failure. Other errors show nothing.
                if (it is HttpException) {
                    val errorBody = it.response()?.errorBody()?.string()
                    // When the JSON has no "message" key, optString gives an empty string, so the
                    // toast is blank.
                    val message = try { JSONObject(errorBody).optString("message") } catch (e: Exception) { "支付宝绑定失败" }
                    ToastUtils.showShort(message)
                }
            })
        // Added to mDisposable so that clearing the container cancels the whole chain, including a
        // pending server call.
        mDisposable.add(disposable)
    }

}
