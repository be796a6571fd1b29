/*
 * Requests friend data and reports back through the view. Each method builds the friend service
 * from ApiServices and subscribes via rxKotlin. The result or error message goes to successAction
 * or failedAction, tagged with the method's name so one view can tell the answers apart.
 * Subscriptions join the shared CompositeDisposable so its owner can cancel them together.
 */
package com.tordarix.mvp.ipresent

import com.hjq.base.ApiServices
import com.hjq.base.utils.rxKotlin
import com.tordarix.mvp.iview.FriendServiceApi
import com.tordarix.mvp.iview.FriendView
import io.reactivex.disposables.CompositeDisposable

/**
 * 好友
 */
class FriendPresent(var view: FriendView, var mDisposable: CompositeDisposable) {

    //全部好友
    fun getAllFriends() {
        val disposable = ApiServices.getInstance().create(FriendServiceApi::class.java)
            .getAllFriends().rxKotlin(
                { view.successAction(it, "getAllFriends") },
                { view.failedAction(it?.message, "getAllFriends") })
        // Without this the request could still deliver to the view after the owner cleared its
        // disposables.
        mDisposable.add(disposable)
    }

    //好友申请
    fun friendReqList() {
        val disposable = ApiServices.getInstance().create(FriendServiceApi::class.java)
            .friendReqList().rxKotlin(
                { view.successAction(it, "friendReqList") },
                { view.failedAction(it?.message, "friendReqList") })
        mDisposable.add(disposable)
    }
}
