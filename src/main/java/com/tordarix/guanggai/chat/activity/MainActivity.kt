package com.tordarix.guanggai.chat.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.view.KeyEvent

import androidx.collection.ArrayMap

import cn.jiguang.api.JCoreInterface
import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.AppUtils
import com.hjq.base.ApiServices
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.SpUtils
import com.hjq.base.dialog.TipsDialogFragment
import com.hjq.base.pay.RxBus
import com.hjq.base.utils.rxKotlin
import com.hjq.http.EasyConfig
import com.tordarix.guanggai.R
import com.tordarix.guanggai.chat.controller.MainController
import com.tordarix.guanggai.chat.jig.ExampleUtil
import com.tordarix.guanggai.chat.jig.LocalBroadcastManager
import com.tordarix.guanggai.helper.ActivityStackManager
import com.tordarix.guanggai.helper.DoubleClickHelper
import com.tordarix.guanggai.other.KeyboardWatcher
import com.tordarix.guanggai.ui.activity.MainView
import com.tordarix.guanggai.ui.dialog.UpdateDialog
import com.tordarix.guanggai.ui.fragment.mine.AppVersionServiceApi
import com.tordarix.mvp.ipresent.OtherPresent
import com.tordarix.mvp.iview.CountPointModel
import com.tordarix.mvp.iview.OtherView
import com.tordarix.mvp.iview.RegistryAnnounceModel
import com.tbruyelle.rxpermissions2.RxPermissions

class MainActivity : MyActivity(), KeyboardWatcher.SoftKeyboardStateListener, OtherView {

  var mMainController: MainController? = null
  var mMainView: MainView? = null

  //for receive customer msg from jpush server
  var mMessageReceiver: MessageReceiver? = null
  override fun getLayoutId(): Int {
    return R.layout.activity_home
  }

  override fun initView() {
    // The JPush registration ID is added as a common "tokens" parameter on the shared EasyConfig,
    // so requests built from that config carry it.
    EasyConfig.getInstance().addParam("tokens", JPushInterface.getRegistrationID(this));
    mMainView = findViewById<android.view.View>(R.id.main_view) as MainView
    // The view gets the activity's mDisposable, so its subscriptions are collected in the same
    // container as the activity's own requests.
    mMainView?.initModule(mDisposable)

    // One controller instance handles both the view's clicks and its page changes.
    val controller = MainController(mMainView, this)
    mMainController = controller
    mMainView?.setOnClickListener(controller)
    mMainView?.setOnPageChangeListener(controller)

    JPushInterface.setDebugMode(true)
    JPushInterface.init(this)
    KeyboardWatcher.with(this).setListener(this)
    registerMessageReceiver()

    // Both presenters call back into successAction below; only the action string tells the count
    // result from the announcement result.
    OtherPresent(this, mDisposable).registryAnnounce()
    OtherPresent(this, mDisposable).todoCount()


    // The version check sends "plateform" fixed at "1" and the installed version code.
    val map= ArrayMap<String,String>()
    map["plateform"]="1"
    map["version"]=AppUtils.getAppVersionCode().toString()
    mDisposable.add(
      ApiServices.instance.create(AppVersionServiceApi::class.java)
        .checkNewVersion(map)
      .rxKotlin({
        // The dialog needs all three of these: code 200, a server versionNum strictly greater than
        // the installed code, and a non-empty URL. For example, installed 15 and server 16 shows
        // it, while server 15 shows nothing.
        if(200==it.code&&it.data.versionNum>AppUtils.getAppVersionCode()&&!TextUtils.isEmpty(it.data.downloadUrl)){
          // A forceUpdate of exactly "1" makes the update forced; any other value leaves it
          // optional.
          UpdateDialog.Builder(_mContext)
            .setVersionName(it.data.versionNum.toString())
            .setUpdateLog("发现了最新的版本快来更新吧\n本次更新不会删除您的任何数据")
            .setForceUpdate("1"==it.data.forceUpdate)
            .setDownloadUrl(it.data.downloadUrl)
            .show()
        }
      },{
        toast(it?.message)
      })
    )

  }

  override fun initData() {
    // The permission results are subscribed to but not acted on here; the request is only tracked
    // in mDisposable.
    requestPermission()
  }


  fun requestPermission() {
    mDisposable.add(
      RxPermissions(this).request(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
        Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.RECORD_AUDIO
      ).subscribe()
    )

  }


  override fun onSoftKeyboardOpened(keyboardHeight: Int) {
  }

  override fun onSoftKeyboardClosed() {
  }

  override fun isSwipeEnable(): Boolean {
    return false
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
    return super.onKeyDown(keyCode, event)
  }

  /**
   * The first back press shows the exit hint. A second press that DoubleClickHelper counts as a
   * double click sends the task to the background, then finishes every activity 300 ms later.
   */
  override fun onBackPressed() {
    // 当前页面双击活动退出应用
    if (DoubleClickHelper.isOnDoubleClick()) {
      // 将任务移到后台
      moveTaskToBack(false)
      postDelayed({
        // 销毁掉所有的界面
        ActivityStackManager.getInstance().finishAllActivities()
      }, 300)
    } else {
      toast(R.string.home_exit_hint)
    }
  }


  override fun onDestroy() {
    // Unregisters the same receiver instance that registerMessageReceiver created, before the base
    // class tears down.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
    super.onDestroy()
  }

  companion object {

    @JvmField
    var isForeground = false

    const val MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION"
    const val KEY_MESSAGE = "message"
    const val KEY_EXTRAS = "extras"
  }

  override fun onPause() {
    isForeground = false
    JCoreInterface.onPause(this);
    super.onPause()
  }

  override fun onResume() {
    // The flag is set before JCoreInterface is told the activity resumed.
    isForeground = true
    JCoreInterface.onResume(this);
    super.onResume()
  }


  /**
   * Registers with the app's LocalBroadcastManager for MESSAGE_RECEIVED_ACTION only, at priority
   * 1000.
   */
  fun registerMessageReceiver() {
    mMessageReceiver = MessageReceiver()
    val filter = IntentFilter()
    filter.priority = 1000
    filter.addAction(MESSAGE_RECEIVED_ACTION)
    LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter)
  }

  inner class MessageReceiver : BroadcastReceiver() {
    /**
     * Builds "message : <text>\n" and adds an "extras : <text>\n" line only when
     * ExampleUtil.isEmpty rejects the extras as non-empty, then hands the text to setCostomMsg.
     */
    override fun onReceive(context: Context, intent: Intent) {
      try {
        if (MESSAGE_RECEIVED_ACTION == intent.action) {
          val messge = intent.getStringExtra(KEY_MESSAGE)
          val extras = intent.getStringExtra(KEY_EXTRAS)
          val showMsg = StringBuilder()
          showMsg.append("message : $messge\n")
          if (!ExampleUtil.isEmpty(extras)) {
            showMsg.append("extras : $extras\n")
          }
          setCostomMsg(showMsg.toString());
        }
      } catch (e: Exception) {
      }
    }
  }

  fun setCostomMsg(msg: String) {

  }


  override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
    // Responses with any code other than 200 are dropped for both actions.
    if (200==(data.code)) {
      when (action) {
        "todoCount" -> {
          // The type check guards the smart cast below, so a payload of any other type is ignored.
          if(data.data is CountPointModel){
            val counts:CountPointModel=data.data
            // Only taskWaitGrob goes out on RxBus, tagged with the "actionType" extra. All nine
            // counters are stored in SpUtils below, each under its own key.
            RxBus.getDefault().post(
              Intent().putExtra(
                "actionType",
                "红点提示"
              ).putExtra("taskWaitGrob",counts.taskWaitGrob))

            SpUtils.putInt(_mContext,"员外待抢单任务红点",counts.taskWaitGrob)
            SpUtils.putInt(_mContext,"员外待确认任务红点",counts.taskWaitCouncillorConfirm)
            SpUtils.putInt(_mContext,"员外待抢活动红点",counts.activityWaitGrob)
            SpUtils.putInt(_mContext,"员外活动确认进度红点",counts.activityConfirmProgress)

            SpUtils.putInt(_mContext,"庄主抢单待确认红点",counts.taskWaitLandlordConfirm)
            SpUtils.putInt(_mContext,"庄主抢到的物流单红点",counts.grobShipping)
            SpUtils.putInt(_mContext,"庄主待出库订单红点",counts.goodsWaitDelivery)
            SpUtils.putInt(_mContext,"庄主自送货物流单红点",counts.shippingWaitSend1)
            SpUtils.putInt(_mContext,"庄主共享货物流单红点",counts.shippingWaitSend2)
          }

        }
        else -> {
          if(data.data is RegistryAnnounceModel){
            val announceModel:RegistryAnnounceModel=data.data
            if(!TextUtils.isEmpty(announceModel.content)){
              // Each "$" in the content becomes a line break, so "a$b" shows as two lines. A null
              // or empty content shows no dialog.
              val tipsDialogFragment=TipsDialogFragment.newInstance(announceModel.title,announceModel.content.replace("$","\n"))
              tipsDialogFragment.show(supportFragmentManager,"")
            }
          }
        }
      }
    }
  }

  override fun failedAction(errMessage: String?, action: String) {
  }


}
