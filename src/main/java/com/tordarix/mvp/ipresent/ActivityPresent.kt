/*
 * Runs every activity-related server call for one view. Each method builds a parameter map where
 * the endpoint needs one, creates the ActivityServiceApi service from the ApiServices singleton,
 * and subscribes through rxKotlin. The result or error goes back to the single ActivityView
 * through successAction or failedAction, tagged with a string naming the calling method, so the
 * view tells responses apart by that tag and not by separate callbacks. Every subscription is
 * added to the shared CompositeDisposable, so its owner can cancel all pending requests at once.
 * The methods keep no state between calls and need no particular order.
 */
package com.tordarix.mvp.ipresent

import androidx.collection.ArrayMap
import com.hjq.base.ApiServices
import com.hjq.base.HttpData
import com.hjq.base.utils.rxKotlin
import com.tordarix.mvp.iview.ActivityModel
import com.tordarix.mvp.iview.ActivityServiceApi
import com.tordarix.mvp.iview.ActivityView
import com.tordarix.mvp.iview.PayResultModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import okhttp3.MultipartBody

/**
 * Holds only the view and the disposable container, both supplied by the owner. Since they are
 * vars and the callbacks read the view property when they fire, a response still in flight goes to
 * whichever view is set at that moment.
 */
class ActivityPresent(var view: ActivityView, var mDisposable: CompositeDisposable) {

    //云运营部门发布活动
    fun yyPublishActivity(map: MutableMap<String, String>) {
        // Sends only string fields and no file parts, and the caller's map is passed straight to
        // the service call.
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .councillorPublishActivity(map).rxKotlin({
                // All methods share successAction, so this tag is the only thing marking the
                // response as coming from this request.
                view.successAction(it, "yyPublishActivity")
            }, {
                view.failedAction(it?.message, "yyPublishActivity")
            }).let {
                // If mDisposable has already been disposed, RxJava's add disposes this
                // subscription at once, so a request started after teardown is cancelled rather
                // than delivered.
                mDisposable.add(it)
            }
    }


    //房东发布活动
    fun zzPublishActivity(map: MutableMap<String, Any>, listPart: ArrayList<MultipartBody.Part>) {
        // Values may be of any type here, and files travel in the separate list of multipart
        // parts, so this request carries uploads alongside the form fields.
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .landlordPublishActivity(map, listPart).rxKotlin({
                view.successAction(it, "zzPublishActivity")
            }, {
                view.failedAction(it?.message, "zzPublishActivity")
            }).let {
                mDisposable.add(it)
            }
    }

    fun activityDetail(activityId: String?) {
        // A fresh map is built on each call and holds only the activity id; a null id is stored as
        // a null value, not skipped.
        val map = ArrayMap<String, String>()
        map.put("activityId", activityId)
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .activityDetail(map).rxKotlin({
                view.successAction(it, "activityDetail")
            }, {
                view.failedAction(it?.message, "activityDetail")
            }).let {
                mDisposable.add(it)
            }
    }

    fun aroundActivitys(category: String) {
        val map = ArrayMap<String, String>()
        // The category string is sent as given, with no check for empty text.
        map.put("category", category)
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .aroundActivitys(map).rxKotlin({
                view.successAction(it, "aroundActivitys")
            }, {
                view.failedAction(it?.message, "aroundActivitys")
            }).let {
                mDisposable.add(it)
            }
    }


    fun friendActivitys() {
        // This endpoint takes no parameters, so no map is built.
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .friendActivitys().rxKotlin({
                view.successAction(it, "friendActivitys")
            }, {
                view.failedAction(it?.message, "friendActivitys")
            }).let {
                mDisposable.add(it)
            }
    }


    fun grobLandlordActivity(activityId: String?, payMethod: Int, peopleCount: String) {
        val map = ArrayMap<String, String>()
        map.put("activityId", activityId)
        // payMethod is sent as text, e.g. 2 becomes "2"; peopleCount is already a string and goes
        // unchanged.
        map.put("payMethod", payMethod.toString())
        map.put("peopleCount", peopleCount)
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .grobLandlordActivity(map).rxKotlin({
                // The payMethod chosen here is written onto the response data before the view sees
                // it, so the view can pick the payment flow from the response alone. For payMethod
                // 2, the view gets data.payMethod == 2 whatever the server put in that field.
                it.data.payMethod = payMethod
                view.successAction(it, "grobLandlordActivity")
            }, {
                view.failedAction(it?.message, "grobLandlordActivity")
            }).let {
                mDisposable.add(it)
            }
    }


    fun grobCouncillorActivity(activityId: String) {
        val map = ArrayMap<String, String>()
        // Unlike most other methods, this one takes a non-null id, so the map never holds null
        // here.
        map.put("activityId", activityId)
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .grobCouncillorActivity(map).rxKotlin({
                view.successAction(it, "grobCouncillorActivity")
            }, {
                view.failedAction(it?.message, "grobCouncillorActivity")
            }).let {
                mDisposable.add(it)
            }
    }

    //取消活动
    fun cancelActivity(activityId: String) {
        val map = ArrayMap<String, String>()
        // The cancellation is sent with only the activity id; how the view refreshes afterwards
        // depends on its handling of this tag.
        map.put("activityId", activityId)
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .cancelActivity(map).rxKotlin({
                view.successAction(it, "cancelActivity")
            }, {
                view.failedAction(it?.message, "cancelActivity")
            }).let {
                mDisposable.add(it)
            }
    }


    // member获取活动信息列表(默认的)
    fun myGrobedActivity() {
        // The list queries from here on take no arguments and differ only by endpoint and tag,
        // while all of them deliver to the same successAction.
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .myGrobedActivity().rxKotlin({
                view.successAction(it, "myGrobedActivity")
            }, {
                view.failedAction(it?.message, "myGrobedActivity")
            }).let {
                mDisposable.add(it)
            }
    }

    //已成交
    fun myExecutingActivity() {
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .myExecutingActivity().rxKotlin({
                view.successAction(it, "myExecutingActivity")
            }, {
                view.failedAction(it?.message, "myExecutingActivity")
            }).let {
                mDisposable.add(it)
            }
    }

    //已结束
    fun myFinishedActivity() {
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .myFinishedActivity().rxKotlin({
                view.successAction(it, "myFinishedActivity")
            }, {
                view.failedAction(it?.message, "myFinishedActivity")
            }).let {
                mDisposable.add(it)
            }
    }

    // member获取活动信息列表（抢到的）
    fun myGrobingActivity() {
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .myGrobingActivity().rxKotlin({
                view.successAction(it, "myGrobingActivity")
            }, {
                // From here on, the error text goes through toString, so an error without a
                // message reaches the view as the string "null" instead of null, unlike the
                // methods above.
                view.failedAction(it?.message.toString(), "myGrobingActivity")
            }).let {
                mDisposable.add(it)
            }
    }

    // 获取已抢但是未支付完成的 (未成交)
    fun waitPayActivity() {
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .waitPayActivity().rxKotlin({
                view.successAction(it, "waitPayActivity")
            }, {
                view.failedAction(it?.message.toString(), "waitPayActivity")
            }).let {
                mDisposable.add(it)
            }
    }

    // 获取已抢已支付完成的 (已成交)
    fun myActiveActivity() {
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .myActiveActivity().rxKotlin({
                view.successAction(it, "myActiveActivity")
            }, {
                view.failedAction(it?.message.toString(), "myActiveActivity")
            }).let {
                mDisposable.add(it)
            }
    }

    fun myCompleteActivity() {
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .myCompleteActivity().rxKotlin({
                view.successAction(it, "myCompleteActivity")
            }, {
                view.failedAction(it?.message.toString(), "myCompleteActivity")
            }).let {
                mDisposable.add(it)
            }
    }


    // member获取活动信息列表（抢的）
    fun myPropressActivity() {
        // Same no-argument list request; only the endpoint and the tag separate it from
        // myPropressedActivity below.
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .myPropressActivity().rxKotlin({
                view.successAction(it, "myPropressActivity")
            }, {
                view.failedAction(it?.message.toString(), "myPropressActivity")
            }).let {
                mDisposable.add(it)
            }
    }

    // member获取活动信息列表（抢到的）
    fun myPropressedActivity() {
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .myPropressedActivity().rxKotlin({
                view.successAction(it, "myPropressedActivity")
            }, {
                view.failedAction(it?.message.toString(), "myPropressedActivity")
            }).let {
                mDisposable.add(it)
            }
    }


    //支付 预付款 单支付
    fun payActivityAmount(activityId: String?, payMethod: Int, payAmount: String?) {
        // payAmount is sent as the caller's text, without parsing or formatting, and a null amount
        // is stored as a null value.
        val map = ArrayMap<String, String>()
        map.put("activityId", activityId)
        map.put("payMethod", payMethod.toString())
        map.put("payAmount", payAmount)
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .payActivityAmount(map).rxKotlin({
                // As in grobLandlordActivity, the request's payMethod overwrites the one in the
                // response so the view can continue the matching payment flow.
                it.data.payMethod = payMethod
                view.successAction(it, "payActivityAmount")
            }, {
                view.failedAction(it?.message.toString(), "payActivityAmount")
            }).let {
                mDisposable.add(it)
            }
    }


    //确认活动 (member)
    fun confirmActivity(activityId: String?) {
        val map = ArrayMap<String, String>()
        map.put("activityId", activityId)
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .confirmActivity(map).rxKotlin({
                view.successAction(it, "confirmActivity")
            }, {
                view.failedAction(it?.message.toString(), "confirmActivity")
            }).let {
                mDisposable.add(it)
            }
    }

    //房东支付活动订单
    fun payLandlordActivity(activityOrderId: String?, payMethod: Int) {
        val map = ArrayMap<String, String>()
        // The key is activityOrderId, not activityId, so callers must pass the order's id. Unlike
        // the other payment calls, the response keeps the payMethod the server sent.
        map.put("activityOrderId", activityOrderId)
        map.put("payMethod", payMethod.toString())
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .payLandlordActivity(map).rxKotlin({
                view.successAction(it, "payLandlordActivity")
            }, {
                view.failedAction(it?.message.toString(), "payLandlordActivity")
            }).let {
                mDisposable.add(it)
            }
    }


    //完成活动 支付尾款

    fun completeActivity(activityId: String?) {
        val map = ArrayMap<String, String>()
        // Only the activity id is sent; no amount is passed from the client for this step.
        map.put("activityId", activityId)
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .completeActivity(map).rxKotlin({
                view.successAction(it, "completeActivity")
            }, {
                view.failedAction(it?.message.toString(), "completeActivity")
            }).let {
                mDisposable.add(it)
            }
    }

    //补充人数 (房东)
    fun changeActivityMember(activityId: String?, peopleCount: String?, payMethod: Int) {
        val map = ArrayMap<String, String>()
        map.put("activityId", activityId)
        map.put("peopleCount", peopleCount)
        // payMethod again travels as text, for example 1 becomes "1", next to the new people
        // count.
        map.put("payMethod", payMethod.toString())
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .changeActivityMember(map).rxKotlin({
                // The response is stamped with the requested payMethod so the view knows which
                // payment to start for the added people.
                it.data.payMethod = payMethod
                view.successAction(it, "changeActivityMember")
            }, {
                view.failedAction(it?.message.toString(), "changeActivityMember")
            }).let {
                mDisposable.add(it)
            }
    }


    //补充人数 (member)
    fun changeActivityMemberPay(activityId: String?, peopleCount: String?, payMethod: Int) {
        val map = ArrayMap<String, String>()
        map.put("activityId", activityId)
        map.put("peopleCount", peopleCount)
        map.put("payMethod", payMethod.toString())
        // Calls the same changeActivityMember endpoint with the same three fields as the method
        // above; only the tag differs, which lets the view handle the member's change apart from
        // the landlord's.
        ApiServices.getInstance()
            .create(ActivityServiceApi::class.java)
            .changeActivityMember(map).rxKotlin({
                it.data.payMethod = payMethod
                // This tag is what routes the shared endpoint's response to the member-side
                // handling in the view.
                view.successAction(it, "changeActivityMemberPay")
            }, {
                view.failedAction(it?.message.toString(), "changeActivityMemberPay")
            }).let {
                mDisposable.add(it)
            }
    }
}
