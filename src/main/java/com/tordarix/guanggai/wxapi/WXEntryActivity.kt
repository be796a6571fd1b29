/*
 * Receives WeChat SDK callbacks, forwards their results on RxBus and then closes itself. onCreate
 * builds the API and passes it the launching intent, while onNewIntent and onActivityResult pass
 * it later intents. onResp checks subscribe-message responses by class first and every other
 * response by its type. A login code goes out as an Intent with actionType "WXEntryActivity" and
 * WEICHATCODE, and subscribe results go out with SUBSCRIBE_TAG.
 */
package com.tordarix.guanggai.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.hjq.base.pay.RxBus
import com.tordarix.guanggai.utils.Constants
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {
  var api: IWXAPI? = null
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The false argument turns off the SDK's signature check. registerApp must follow with the
    // same APP_ID before handleIntent can route callbacks here.
    api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false)
    api?.registerApp(Constants.APP_ID)
    api?.handleIntent(intent, this)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Replacing the stored intent makes getIntent return the newest callback rather than the one
    // that started the activity.
    setIntent(intent)
    api?.handleIntent(intent, this)
  }

  fun goToGetMsg() {

  }

  override fun onReq(req: BaseReq) {
    when (req.type) {
      ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX -> {
        goToGetMsg()
      }
    }
  }




  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    api?.handleIntent(data, this)
  }

  override fun onResp(resp: BaseResp) {
    // This check comes before the type switch, so subscribe responses never reach the branches
    // below.
    if (resp is SubscribeMessage.Resp) {
      // An action other than "confirm" or "cancel" posts nothing, but the activity still finishes
      // at 197.
      when(resp.action){
        "confirm"->{ //用户同意订阅时
          val openId = resp.openId
          val templateID = resp.templateID
          val scene = resp.scene
          val intent = Intent()
          intent.putExtra("SUBSCRIBE_TAG", "SubscribeMessage")
          intent.putExtra("openId", openId)
          intent.putExtra("templateID", templateID)
          intent.putExtra("scene", scene)
          RxBus.getDefault().post(intent)

        }
        "cancel"->{ //用户取消订阅时
          val intent = Intent()
          intent.putExtra("SUBSCRIBE_TAG", "SubscribeMessageCanel")
        RxBus.getDefault().post(intent)
        }
        else -> {}
      }
     finish()
    }else{
    when (resp.type) {

      ConstantsAPI.COMMAND_SENDAUTH -> {
        when (resp.errCode) {
          BaseResp.ErrCode.ERR_OK -> {
            //用户同意
            run {
              // The SENDAUTH type means the response is read as SendAuth.Resp so its code can be
              // taken out.
              val authResp: SendAuth.Resp = resp as SendAuth.Resp
              val code = authResp.code
              val intent = Intent()
              intent.putExtra("actionType", "WXEntryActivity")
              intent.putExtra("WEICHATCODE", code)

              // Subscribers tell this event apart by actionType and read the code from
              // WEICHATCODE.
              RxBus.getDefault().post(intent)
              finish()
            }
          }
          // Denial, cancel and any other error code only finish, so subscribers get no event for a
          // failed login.
          BaseResp.ErrCode.ERR_AUTH_DENIED -> {
            finish()
          }
          BaseResp.ErrCode.ERR_USER_CANCEL -> {
            finish()
          }
          else -> {
            finish()
          }
        }
      }

      ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
        // The raw BaseResp is posted rather than an Intent, so only subscribers to that type see
        // it.
        RxBus.getDefault().post(resp)
        finish()
      }
      ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM -> {
        val launchMiniProResp: WXLaunchMiniProgram.Resp = resp as WXLaunchMiniProgram.Resp
        val extraData = launchMiniProResp.extMsg
        finish()
      }

      else -> finish()

    }
  }
  }
}
