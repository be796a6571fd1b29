/*
 * Shows one activity fetched by id and decides which action buttons to offer from the launch
 * extras "from" and "actionType" together with the activity's category and status. initView reads
 * the extras, builds both presenters on the shared mDisposable and requests the details. Every
 * server reply comes back through successAction, keyed by an action name. An ActivityModel reply
 * fills the views and wires tv_1/tv_2, and those clicks call presenter methods whose replies
 * return to successAction again. Payment runs selectPayMethod, then a "selectPayMethod" reply,
 * then a pay call, then payThirdApp, and ends in payResult.
 */
package com.tordarix.activitieslibrary

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.SpUtils
import com.hjq.base.ninegridview.GlideImageLoader
import com.hjq.base.ninegridview.NineGridBean
import com.hjq.base.ninegridview.NineGridView
import com.hjq.base.pay.RxBus
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.mvp.ipresent.ActivityPresent
import com.tordarix.mvp.ipresent.PayPresent
import com.tordarix.mvp.ipresent.PayRequest
import com.tordarix.mvp.iview.ActivityModel
import com.tordarix.mvp.iview.ActivityView
import com.tordarix.mvp.iview.PayResultModel
import com.tordarix.mvp.iview.PayView
import io.reactivex.functions.Consumer

/**
 * Implements both ActivityView and PayView, so ActivityPresent and PayPresent both report back to
 * this one screen through successAction, failedAction and payResult.
 */
class ActivitiesDetailsActivity : MyActivity(), ActivityView, PayView {
    /**
     * Created in initView; every call goes through ?., so a call made before initView does
     * nothing.
     */
    var activityPresent: ActivityPresent ?=null
    /**
     * Read from the "actionType" extra; it is shown as the screen title and is the second key,
     * after from, when choosing the button set.
     */
    var actionType :String ?= null
    /**
     * Only read by the "活动订单继续付款" (continue order payment) route in successAction, which pays this
     * id from the launching intent rather than the id the button passed in.
     */
    var activityPayId :String ?= null
    /**
     * First key of the button selection in successAction; a null or unlisted value falls to the
     * last else, which hides tv_1.
     */
    var from :String ?= null
    /**
     * Starts at "1" and is overwritten by each sign-up change dialog (the ZZ…/YY…ChangePeopleCountCallback classes)
     * before the change is sent. A later "修改报名" payment then sends this same count, so the
     * count paid for is the last one entered, or "1" if none was.
     */
    var peopleChangeCount :String? = "1"
    /**
     * Created in initView next to activityPresent; used to open the pay-method choice and to hand
     * a PayResultModel to a third-party payment app.
     */
    var payPresent: PayPresent ?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_activities_details
    }

    override fun initView() {
        // The extras may be absent; a null actionType or from simply matches none of the button
        // branches.
        actionType = intent.getStringExtra("actionType")
        activityPayId = intent.getStringExtra("activityPayId")
        from = intent.getStringExtra("from")
        val activityId =  intent.getStringExtra("activityId")
        // The raw actionType string becomes the title, e.g. "活动详情" (activity details).
        setTitle(actionType)

        // Both presenters receive the same mDisposable, so their requests are held alongside the
        // RxBus subscription added below.
        activityPresent= ActivityPresent(this,mDisposable)
        payPresent=PayPresent(this,activity,mDisposable)
        // Its reply is not one of the action names listed in successAction, so it lands in the
        // final else branch, which renders only when the data is an ActivityModel.
        activityPresent?.activityDetail(activityId)


        // Listens for any Intent posted on RxBus and closes this screen when its actionType extra
        // is "报名成功" (sign-up succeeded). An error is only printed, and by RxJava rules it ends
        // this subscription.
        val initDisposable = RxBus.default.toFlowable(Intent::class.java).subscribe(Consumer { intent ->
            intent?.let {
                if ("报名成功" == intent.getStringExtra("actionType")) {
                    finish()
                }
            }
        }, Consumer<Throwable> { it.printStackTrace() })
        // Added to mDisposable so the subscription is held with the presenters' requests.
        mDisposable.add(initDisposable)
    }

    /**
     * Empty; all loading starts in initView.
     */
    override fun initData() {

    }

    /**
     * Dispatches a successful reply by action name. Replies whose code is not 200 are ignored
     * without any message. The five simple actions toast and close the screen instead of reloading
     * it, so the caller sees any new state only after reopening.
     */
    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        if (200 == data.code) {
            when(action) {
                "completeActivity"->{
                    toast("结束活动成功")
                    finish()
                }
                "changeActivityMember"->{
                    toast("人数修改成功")
                    finish()
                }
                "confirmActivity"->{
                    toast("确认活动成功")
                    finish()
                }
                "cancelActivity"->{
                    toast("活动取消成功")
                    finish()
                }
                "grobCouncillorActivity"->{
                    toast("活动抢单成功")
                    finish()
                }
                "payActivityAmount","payLandlordActivity","grobLandlordActivity","changeActivityMemberPay"->{
                    if (data.data is PayResultModel) {
                        val payResultModel: PayResultModel = data.data
                        payPresent?.payThirdApp(payResultModel)
                    }
                }
                "selectPayMethod"->{
                    if (data.data is PayRequest) {
                        val payRequest: PayRequest = data.data
                        when(payRequest.payAmount){
                            "修改报名"->{
                                // Sends the people count last stored in peopleChangeCount together
                                // with payInfo.
                                activityPresent?.changeActivityMemberPay(payRequest.payInfo,peopleChangeCount,payRequest.payMethod)
                            }
                            "活动订单继续付款"->{
                                // Pays the order id from the intent extra, not payRequest.payInfo.
                                activityPresent?.payLandlordActivity(activityPayId,payRequest.payMethod)
                            }
                            else->{
                                // Default route: payInfo and payAmount are forwarded unchanged
                                // with the chosen method.
                                activityPresent?.payActivityAmount(payRequest.payInfo,payRequest.payMethod,payRequest.payAmount)
                            }
                        }
                    }
                }
                else->{
                    // Renders the detail reply and then chooses the buttons. Every findViewById
                    // here runs again on each reply, so a second ActivityModel reply would redraw
                    // the screen and replace the listeners.
                    if (data.data is ActivityModel) {
                        val activityModel: ActivityModel = data.data
                        // Values are shown as the server sends them; only beginAt and endAt are
                        // reformatted by DateTimeUtils.dealDateFormat.
                        findViewById<TextView>(R.id.tv_name).setText(activityModel.name)
                        findViewById<TextView>(R.id.tv_comment).setText(activityModel.description)
                        findViewById<TextView>(R.id.tv_start_time).setText(DateTimeUtils.dealDateFormat(activityModel.beginAt))
                        findViewById<TextView>(R.id.tv_end_time).setText(DateTimeUtils.dealDateFormat(activityModel.endAt))
                        findViewById<TextView>(R.id.tv_state_num).setText(activityModel.peopleCount)
                        findViewById<TextView>(R.id.tv_max_num).setText(activityModel.peopleCountLimit)
                        findViewById<TextView>(R.id.tv_money4).setText(activityModel.payAmount)

                        // The activity's creator gets no chat icon; anyone else gets a click
                        // listener that opens a chat with the creator.
                        if (SpUtils.getString(_mContext, "userId", "") == activityModel.creator) {
                            findViewById<ImageView>(R.id.iv_chat).visibility=View.GONE
                        } else {
                            findViewById<ImageView>(R.id.iv_chat).setOnClickListener(ChatWithCreatorClickListener(activityModel))
                        }
                        // stayIn "3" shows "其他" (other); any other value gets "天" (days) appended,
                        // e.g. "2" shows "2天".
                        findViewById<TextView>(R.id.tv_is_stay).setText(when(activityModel.stayIn) {
                            "3" -> "其他"
                            else -> activityModel.stayIn+"天"
                        })
                        // Category "1" uses the picture, remarks and joined-count layout and hides
                        // the stay row. Every other category shows meals and the stay row and
                        // hides ll_maxPeople, which category "1" never touches.
                        if ("1" == activityModel.category) {
                            findViewById<LinearLayout>(R.id.ll_picture).visibility=View.VISIBLE
                            findViewById<TextView>(R.id.tv_text).setText("备注")
                            findViewById<TextView>(R.id.tv_money).setText(activityModel.remarks)

                            findViewById<LinearLayout>(R.id.ll_join).visibility=View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_is_stay).visibility=View.GONE
                            findViewById<TextView>(R.id.tv_type).setText("预计个人费用")
                            findViewById<TextView>(R.id.tv_peopleText).setText("开团人数")
                        } else {
                            findViewById<LinearLayout>(R.id.ll_picture).visibility=View.GONE
                            findViewById<TextView>(R.id.tv_text).setText("就餐数")
                            findViewById<LinearLayout>(R.id.ll_join).visibility=View.GONE
                            // Same mapping as stayIn: "3" shows "其他", otherwise "餐" (meals) is
                            // appended, e.g. "2" shows "2餐".
                            findViewById<TextView>(R.id.tv_money).setText(when(activityModel.haveDinner) {
                            "3" -> "其他"
                            else -> activityModel.haveDinner+"餐"
                        })
                            findViewById<LinearLayout>(R.id.ll_is_stay).visibility=View.VISIBLE
                            findViewById<TextView>(R.id.tv_type).setText("预计总费用")
                            findViewById<LinearLayout>(R.id.ll_maxPeople).visibility=View.GONE
                            findViewById<TextView>(R.id.tv_peopleText).setText("活动人数")
                        }
                        findViewById<TextView>(R.id.tv_money2).setText(activityModel.stayAmount)
                        findViewById<TextView>(R.id.tv_money3).setText(activityModel.planAmount)
                        // The joined count is concatenated with " 人" (people), e.g. 5 shows "5 人".
                        findViewById<TextView>(R.id.tv_peopleCount).setText(""+activityModel.joinedPeopleCount+" 人")

//添加照片
                        val activityPictureList = activityModel.activityPictures
                        // The grid is filled for any category, but ll_picture is made visible only
                        // for category "1" above. An empty or null list leaves the grid untouched.
                        if (activityPictureList != null && !activityPictureList.isEmpty()) {
                            val photoList = arrayListOf<NineGridBean>()
                            for (i in activityPictureList.indices) {
                                // The same url fills all three NineGridBean arguments for each
                                // picture.
                                photoList.add(NineGridBean(activityPictureList[i].url, activityPictureList[i].url, activityPictureList[i].url))
                            }
                            findViewById<NineGridView>(R.id.ng_minor).setImageLoader(GlideImageLoader())
                            findViewById<NineGridView>(R.id.ng_minor).setDataList(photoList)
                            // The click listener gets the same list that was shown, so a clicked
                            // position indexes the matching picture.
                            findViewById<NineGridView>(R.id.ng_minor).setOnItemClickListener(PictureClickListener(photoList))
                        }

                        // The first branch whose from/actionType pair matches sets the buttons.
                        // tv_1 is the main button, and tv_2 appears only where it is set VISIBLE.
                        // Inner whens without an else leave tv_1 as the layout defines it, with no
                        // listener.
                        if ("新天地" == from && "组团活动详情" == this.actionType) {
                            findViewById<TextView>(R.id.tv_1).setText("活动报名")
                            findViewById<TextView>(R.id.tv_1).setOnClickListener({
                                // Opens the sign-up screen with the id and planAmount; a later
                                // "报名成功" RxBus post closes this screen.
                                startActivity(Intent(_mContext, ActivitiesSignUpActivity::class.java).putExtra("activityId", activityModel.id).putExtra("planAmount",activityModel.planAmount))
                            })
                        } else if ("新天地" == from && "专团活动详情" == actionType) {
                            findViewById<TextView>(R.id.tv_1).setText("活动抢单")
                            findViewById<TextView>(R.id.tv_1).setOnClickListener({
                                // Its reply comes back as "grobCouncillorActivity", which toasts
                                // and closes the screen.
                                activityPresent?.grobCouncillorActivity(activityModel.id)
                            })
                        } else if ("庄主组织抢单待确认活动" == from && "活动详情" == actionType) {
                            // Statuses "3" and "4" both offer confirm and cancel; for "3" tv_1 is
                            // also disabled. Any other status only disables tv_1 and leaves its
                            // layout text.
                            when (activityModel.status) {
                                "3" -> {
                                    findViewById<TextView>(R.id.tv_1).setText("确认活动")
                                    findViewById<TextView>(R.id.tv_1).setEnabled(false)
                                    findViewById<TextView>(R.id.tv_1).setOnClickListener({
                                        activityPresent?.confirmActivity(activityModel.id)
                                    })
                                    findViewById<TextView>(R.id.tv_2).setText("取消活动")
                                    findViewById<TextView>(R.id.tv_2).visibility=View.VISIBLE
                                    findViewById<TextView>(R.id.tv_2).setOnClickListener({
                                        activityPresent?.cancelActivity(activityModel.id)
                                    })
                                }
                                "4" -> {
                                    findViewById<TextView>(R.id.tv_1).setText("确认活动")
                                    findViewById<TextView>(R.id.tv_1).setOnClickListener({
                                        activityPresent?.confirmActivity(activityModel.id)
                                    })
                                    findViewById<TextView>(R.id.tv_2).setText("取消活动")
                                    findViewById<TextView>(R.id.tv_2).visibility=View.VISIBLE
                                    findViewById<TextView>(R.id.tv_2).setOnClickListener({
                                        activityPresent?.cancelActivity(activityModel.id)
                                    })
                                }
                                else -> findViewById<TextView>(R.id.tv_1).setEnabled(false)
                            }
                        } else if ("庄主组织报名与执行活动" == from && "活动详情" == actionType) {
                            // Category "1" cancels at status "2" or "3" and runs at "8". Other
                            // categories cancel at "1" or "2" and offer both run and cancel at
                            // "4".
                            when (activityModel.category) {
                                "1" -> when (activityModel.status) {
                                    "2" -> {
                                        findViewById<TextView>(R.id.tv_1).setText("取消活动")
                                        findViewById<TextView>(R.id.tv_1).setOnClickListener({
                                            activityPresent?.cancelActivity(activityModel.id)
                                        })
                                    }
                                    "3" -> {
                                        findViewById<TextView>(R.id.tv_1).setText("取消活动")
                                        findViewById<TextView>(R.id.tv_1).setOnClickListener({
                                            activityPresent?.cancelActivity(activityModel.id)
                                        })
                                    }
                                    "8" -> {
                                        // "执行活动" (run activity) calls the same confirmActivity as
                                        // a confirm, so success still toasts "确认活动成功".
                                        findViewById<TextView>(R.id.tv_1).setText("执行活动")
                                        findViewById<TextView>(R.id.tv_1).setOnClickListener({
                                            activityPresent?.confirmActivity(activityModel.id)
                                        })
                                    }
                                }
                                else -> when (activityModel.status) {
                                    "1", "2" -> {
                                        findViewById<TextView>(R.id.tv_1).setText("取消活动")
                                        findViewById<TextView>(R.id.tv_1).setOnClickListener({
                                            activityPresent?.cancelActivity(activityModel.id)
                                        })
                                    }
                                    "4" -> {
                                        findViewById<TextView>(R.id.tv_1).setText("执行活动")
                                        findViewById<TextView>(R.id.tv_1).setOnClickListener({
                                            activityPresent?.confirmActivity(activityModel.id)
                                        })
                                        findViewById<TextView>(R.id.tv_2).visibility=View.VISIBLE
                                        findViewById<TextView>(R.id.tv_2).setText("取消活动")
                                        findViewById<TextView>(R.id.tv_2).setOnClickListener({
                                            activityPresent?.cancelActivity(activityModel.id)
                                        })
                                    }
                                }
                            }
                        } else if ("庄主组织已完成活动" == from && "活动详情" == actionType) {
                            // Completed lists show only a status label with no listener: "6" done,
                            // "7" cancelled, "99" deleted.
                            when (activityModel.category) {
                                "1", "2" -> when (activityModel.status) {
                                    "6" -> findViewById<TextView>(R.id.tv_1).setText("已完成")
                                    "7" -> findViewById<TextView>(R.id.tv_1).setText("已取消")
                                    "99" -> findViewById<TextView>(R.id.tv_1).setText("已删除")
                                }
                            }
                        } else if ("庄主参与已报名待付款" == this.from && "活动详情" == this.actionType) {
                            findViewById<TextView>(R.id.tv_1).setText("确认活动")
                            // The tag "活动订单继续付款" makes the "selectPayMethod" reply call
                            // payLandlordActivity with activityPayId.
                            findViewById<TextView>(R.id.tv_1).setOnClickListener({  payPresent?.selectPayMethod("活动订单继续付款",activityModel.id)})
                        } else if ("庄主参与进度查询修改活动" == from && "活动详情" == actionType) {
                            // Category "1" offers change sign-up at status "2" or "3", finish at
                            // "5", and cancel plus change sign-up at "8". Category "2" follows the
                            // same idea with confirm in place of change sign-up. An unlisted
                            // status hides tv_1.
                            when (activityModel.category) {
                                "1" -> when (activityModel.status) {
                                    "2", "3" -> {
                                        findViewById<TextView>(R.id.tv_1).setText("修改报名")
                                        // The click listener gets this activity and the model; its
                                        // change is recorded in peopleChangeCount before any
                                        // "修改报名" payment uses it.
                                        findViewById<TextView>(R.id.tv_1).setOnClickListener(ZZChangePeopleCountClickListener(this, activityModel))
                                    }
                                    "5" -> {
                                        findViewById<TextView>(R.id.tv_1).setText("结束活动")
                                        findViewById<TextView>(R.id.tv_1).setOnClickListener ({
                                            activityPresent?.completeActivity(activityModel.id)
                                        })
                                    }
                                    "8" -> {
                                        findViewById<TextView>(R.id.tv_1).setText("取消活动")
                                        findViewById<TextView>(R.id.tv_1).setOnClickListener({
                                            activityPresent?.cancelActivity(activityModel.id)
                                        })
                                        findViewById<TextView>(R.id.tv_2).visibility=View.VISIBLE
                                        findViewById<TextView>(R.id.tv_2).setText("修改报名")
                                        // A separate listener class serves the second button, so
                                        // tv_1 and tv_2 keep their own handlers at status "8".
                                        findViewById<TextView>(R.id.tv_2).setOnClickListener(ZZSecondButtonChangePeopleCountClickListener(this, activityModel))
                                    }
                                    else -> findViewById<TextView>(R.id.tv_1).visibility=View.GONE
                                }
                                "2" -> when (activityModel.status) {
                                    "3" -> {
                                        findViewById<TextView>(R.id.tv_1).setText("确认活动")
                                        // An empty payAmount (null or "") lets confirm open the
                                        // sign-up screen. Any amount already present disables the
                                        // button.
                                        if (TextUtils.isEmpty(activityModel.payAmount)) {
                                            findViewById<TextView>(R.id.tv_1).setOnClickListener({ startActivity(Intent(_mContext, ActivitiesSignUpActivity::class.java).putExtra("activityId", activityModel.id).putExtra("planAmount",activityModel.planAmount)) })
                                        } else {
                                            findViewById<TextView>(R.id.tv_1).setEnabled(false)
                                        }
                                    }
                                    "4" -> {
                                        findViewById<TextView>(R.id.tv_1).setText("确认活动")
                                        findViewById<TextView>(R.id.tv_1).setEnabled(false)
                                    }
                                    "5" -> {
                                        findViewById<TextView>(R.id.tv_1).setText("结束活动")
                                        findViewById<TextView>(R.id.tv_1).setOnClickListener ({
                                            activityPresent?.completeActivity(activityModel.id)
                                        })
                                    }
                                    "8" -> {
                                        findViewById<TextView>(R.id.tv_1).setText("取消活动")
                                        findViewById<TextView>(R.id.tv_1).setOnClickListener({
                                            activityPresent?.cancelActivity(activityModel.id)
                                        })
                                    }
                                    else -> findViewById<TextView>(R.id.tv_1).visibility=View.GONE
                                }
                            }
                        } else if ("庄主参与已完成活动" == from && "活动详情" == actionType) {
                            // Same labels as the organiser's completed list, but any other status
                            // hides tv_1.
                            when (activityModel.category) {
                                "1", "2" -> when (activityModel.status) {
                                    "6" -> findViewById<TextView>(R.id.tv_1).setText("已完成")
                                    "7" -> findViewById<TextView>(R.id.tv_1).setText("已取消")
                                    "99" -> findViewById<TextView>(R.id.tv_1).setText("已删除")
                                    else -> findViewById<TextView>(R.id.tv_1).visibility=View.GONE
                                }
                            }
                        } else if ("员外活动待抢单活动" == from && "活动详情" == actionType) {
                            // Shown without checking category or status.
                            findViewById<TextView>(R.id.tv_1).setText("取消活动")
                            findViewById<TextView>(R.id.tv_1).setOnClickListener({
                                activityPresent?.cancelActivity(activityModel.id)
                            })
                        } else if ("员外已报名待付款活动" == from && "活动详情" == actionType) {
                            findViewById<TextView>(R.id.tv_1).setText("确认活动")
                            // With no payAmount yet, confirm opens the pay-method choice for
                            // continuing the order; otherwise the button is disabled.
                            if (TextUtils.isEmpty(activityModel.payAmount)) {
                                findViewById<TextView>(R.id.tv_1).setOnClickListener({ payPresent?.selectPayMethod("活动订单继续付款", activityModel.id) })
                            } else {
                                findViewById<TextView>(R.id.tv_1).setEnabled(false)
                            }
                        } else if ("员外活动活动确认/进度" == from && "活动详情" == actionType) {
                            // These tables match the "庄主参与进度查询修改活动" branch, except that a category
                            // "2" status "3" confirm asks for the fee and pays it instead of opening the
                            // sign-up screen.
                            when (activityModel.category) {
                                "1" -> when (activityModel.status) {
                                    "2", "3" -> {
                                        findViewById<TextView>(R.id.tv_1).setText("修改报名")
                                        // Same flow as the ZZ listener above: the count it records
                                        // in peopleChangeCount is what a later "修改报名" payment
                                        // sends.
                                        findViewById<TextView>(R.id.tv_1).setOnClickListener(YYChangePeopleCountClickListener(this, activityModel))
                                    }
                                    "5" -> {
                                        findViewById<TextView>(R.id.tv_1).setText("结束活动")
                                        findViewById<TextView>(R.id.tv_1).setOnClickListener ({
                                            activityPresent?.completeActivity(activityModel.id)
                                        })
                                    }
                                    "8" -> {
                                        findViewById<TextView>(R.id.tv_1).setText("取消活动")
                                        findViewById<TextView>(R.id.tv_1).setOnClickListener({
                                            activityPresent?.cancelActivity(activityModel.id)
                                        })
                                        findViewById<TextView>(R.id.tv_2).visibility=View.VISIBLE
                                        findViewById<TextView>(R.id.tv_2).setText("修改报名")
                                        findViewById<TextView>(R.id.tv_2).setOnClickListener(YYSecondButtonChangePeopleCountClickListener(this, activityModel))
                                    }
                                    else -> findViewById<TextView>(R.id.tv_1).visibility=View.GONE
                                }
                                "2" -> when (activityModel.status) {
                                    "3" -> {
                                        findViewById<TextView>(R.id.tv_1).setText("确认活动")
                                        if (TextUtils.isEmpty(activityModel.payAmount)) {
                                            // This listener receives this screen and the model, so
                                            // its result can reach the presenters held here.
                                            findViewById<TextView>(R.id.tv_1).setOnClickListener(ChangeMoneyClickListener(this, activityModel))
                                        } else {
                                            findViewById<TextView>(R.id.tv_1).setEnabled(false)
                                        }
                                    }
                                    "4" -> {
                                        findViewById<TextView>(R.id.tv_1).setText("确认活动")
                                        findViewById<TextView>(R.id.tv_1).setEnabled(false)
                                    }
                                    "5" -> {
                                        findViewById<TextView>(R.id.tv_1).setText("结束活动")
                                        findViewById<TextView>(R.id.tv_1).setOnClickListener ({
                                            activityPresent?.completeActivity(activityModel.id)
                                        })
                                    }
                                    "8" -> {
                                        findViewById<TextView>(R.id.tv_1).setText("取消活动")
                                        findViewById<TextView>(R.id.tv_1).setOnClickListener({
                                            activityPresent?.cancelActivity(activityModel.id)
                                        })
                                    }
                                    else -> findViewById<TextView>(R.id.tv_1).visibility=View.GONE
                                }
                            }
                        } else if ("员外活动已完成活动" == this.from && "活动详情" == this.actionType) {
                            // Label-only end state; any other status hides tv_1.
                            when (activityModel.category) {
                                "1", "2" -> when (activityModel.status) {
                                    "6" -> findViewById<TextView>(R.id.tv_1).setText("已完成")
                                    "7" -> findViewById<TextView>(R.id.tv_1).setText("已取消")
                                    "99" -> findViewById<TextView>(R.id.tv_1).setText("已删除")
                                    else -> findViewById<TextView>(R.id.tv_1).visibility=View.GONE
                                }
                            }
                        } else {
                            // No from/actionType pair matched, so no action is offered.
                            findViewById<TextView>(R.id.tv_1).visibility=View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Failures are ignored: no message is shown and the screen stays as it is.
     */
    override fun failedAction(errMessage: String?, action: String) {
    }

    /**
     * A successful payment toasts and closes the screen. A failed one only toasts, leaving the
     * same button available to try again.
     */
    override fun payResult(isSuccess: Boolean, payType: String?) {
          if (isSuccess) {
              toast("付款成功")
              finish()
          } else {
              toast("付款失败")
          }
    }
}
