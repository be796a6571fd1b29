/*
 * Receives WeChat Pay callbacks through the SDK, turns each pay result into a PaymentStatus posted
 * on RxBus and closes itself. Incoming requests are only logged. Setup matches the login entry
 * activity: build the API, register APP_ID, then hand it the intent.
 */
package com.tordarix.guanggai.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.hjq.base.pay.PaymentStatus
import com.hjq.base.pay.RxBus
import com.tordarix.guanggai.utils.Constants
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity: Activity(),IWXAPIEventHandler {
  var api: IWXAPI? = null
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false)
    api?.registerApp(Constants.APP_ID)
    api?.handleIntent(intent, this)

  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    setIntent(intent)
    api?.handleIntent(intent, this)
  }

  /**
   * Requests are only logged here; nothing is posted or finished.
   */
  override fun onReq(request: BaseReq) {

    Log.i("WXPayEntryActivity", "appId=" + request.openId + ",partnerId=" + request.transaction + ",prepayId=" + request.openId + ",packageValue=" )
    Log.i("WXPayEntryActivity", "checkArgs=" + request.checkArgs())
  }

  override fun onResp(resp: BaseResp) {
    Log.i("WXPayEntryActivity", "openid = " + "返回" + resp.errStr + "返回的code" + resp.errCode)
    // 使用微信支付
    if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
      // Only errCode 0 posts success. -1 and every other code post PaymentStatus(false, ""), so a
      // cancel and an error look the same to subscribers.
      when (resp.errCode) {
        0 -> { // 微信支付成功
          RxBus.getDefault().post(PaymentStatus(true, ""))

        }
        -1 -> {
          // 支付错误

          RxBus.getDefault().post(PaymentStatus(false, ""))
        }
        else -> RxBus.getDefault().post(PaymentStatus(false, ""))
      }
    }
    finish()
  }
}
