/*
 * Sends group chat requests to the server and passes each outcome to a view. Every public method
 * does the same steps: build a string map, create the GroupChatServiceApi proxy from the
 * ApiServices singleton, call the matching endpoint, and subscribe with rxKotlin using a success
 * handler and an error handler. Both handlers pass a tag equal to the method name. This lets one
 * successAction/failedAction pair on the view tell which request finished. Each subscription is
 * added to the CompositeDisposable supplied by the caller, so disposing that container cancels
 * every pending request at once.
 */
package com.tordarix.mvp.ipresent

import androidx.collection.ArrayMap

import com.hjq.base.ApiServices
import com.hjq.base.utils.rxKotlin
import com.tordarix.mvp.iview.GroupChatServiceApi
import com.tordarix.mvp.iview.GroupChatView

import io.reactivex.disposables.CompositeDisposable

/**
 * Both properties are var, and the handlers read view only when they run, so assigning a new view
 * also redirects callbacks from requests still in flight.
 */
class GroupChatPresent(var view: GroupChatView,var mDisposable: CompositeDisposable) {
    /**
     * 同意加群
     */
    fun acceptJoinGroup() {
        // This map is passed to the endpoint as its request parameters; ArrayMap keeps small key
        // sets compact.
        val map = ArrayMap<String, String>()

        // A new service proxy is created on each call rather than cached in a field.
        val disposable = ApiServices.getInstance().create(GroupChatServiceApi::class.java)
            .acceptJoinGroup(map)
            .rxKotlin({
                // The tag string must match what the view checks for, so renaming this method
                // without updating the tag breaks routing in the view.
                view.successAction(it, "acceptJoinGroup")
            }, {
                // The safe call means failedAction receives null when the throwable is null or
                // carries no message, so the view must accept a null text.
                view.failedAction(it?.message, "acceptJoinGroup")
            })
        // Adding the subscription here ties it to the caller's lifecycle; if it were left out,
        // disposing the container would not stop this request.
        mDisposable.add(disposable)
    }


    /**
     * 创建群
     */
    fun createGroup() {
        val map = ArrayMap<String, String>()

        val disposable = ApiServices.getInstance().create(GroupChatServiceApi::class.java)
            .createGroup(map)
            .rxKotlin({
                view.successAction(it, "createGroup")
            }, {
                view.failedAction(it?.message, "createGroup")
            })
        mDisposable.add(disposable)
    }


    /**
     * 解散群
     */
    fun dismissGroup() {
        val map = ArrayMap<String, String>()

        val disposable = ApiServices.getInstance().create(GroupChatServiceApi::class.java)
            .dismissGroup(map)
            .rxKotlin({
                view.successAction(it, "dismissGroup")
            }, {
                view.failedAction(it?.message, "dismissGroup")
            })
        mDisposable.add(disposable)
    }


    /**
     * 群详情
     */
    fun groupInfo() {
        val map = ArrayMap<String, String>()

        val disposable = ApiServices.getInstance().create(GroupChatServiceApi::class.java)
            .groupInfo(map)
            .rxKotlin({
                view.successAction(it, "groupInfo")
            }, {
                view.failedAction(it?.message, "groupInfo")
            })
        mDisposable.add(disposable)
    }


    /**
     * 群列表
     */
    fun groupList() {
        val map = ArrayMap<String, String>()

        val disposable = ApiServices.getInstance().create(GroupChatServiceApi::class.java)
            .groupList(map)
            .rxKotlin({
                // Here the tag "groupList" tells the view that this result is the list of groups
                // and not a single group's details.
                view.successAction(it, "groupList")
            }, {
                view.failedAction(it?.message, "groupList")
            })
        mDisposable.add(disposable)
    }


    /**
     * 加入群
     */
    fun joinGroup() {
        val map = ArrayMap<String, String>()

        val disposable = ApiServices.getInstance().create(GroupChatServiceApi::class.java)
            .joinGroup(map)
            .rxKotlin({
                view.successAction(it, "joinGroup")
            }, {
                view.failedAction(it?.message, "joinGroup")
            })
        mDisposable.add(disposable)
    }


    /**
     * 群加入申请列表
     */
    fun joinReqList() {
        val map = ArrayMap<String, String>()

        val disposable = ApiServices.getInstance().create(GroupChatServiceApi::class.java)
            .joinReqList(map)
            .rxKotlin({
                // Like every other handler, this passes the payload to the view unchanged; any
                // parsing of the result happens in the view.
                view.successAction(it, "joinReqList")
            }, {
                view.failedAction(it?.message, "joinReqList")
            })
        mDisposable.add(disposable)
    }


    /**
     * 退群
     */
    fun quitGroup() {
        val map = ArrayMap<String, String>()

        val disposable = ApiServices.getInstance().create(GroupChatServiceApi::class.java)
            .quitGroup(map)
            .rxKotlin({
                view.successAction(it, "quitGroup")
            }, {
                view.failedAction(it?.message, "quitGroup")
            })
        mDisposable.add(disposable)
    }


    /**
     * 移出群成员
     */
    fun removeGroupMembers() {
        val map = ArrayMap<String, String>()

        val disposable = ApiServices.getInstance().create(GroupChatServiceApi::class.java)
            .removeGroupMembers(map)
            .rxKotlin({
                view.successAction(it, "removeGroupMembers")
            }, {
                view.failedAction(it?.message, "removeGroupMembers")
            })
        // Calls made before the container is disposed are cancelled along with it; after a
        // CompositeDisposable is disposed, any disposable added to it is disposed immediately.
        mDisposable.add(disposable)
    }


    /**
     * 更新群头像
     */
    fun updateGroupIcon() {
        val map = ArrayMap<String, String>()

        val disposable = ApiServices.getInstance().create(GroupChatServiceApi::class.java)
            .updateGroupIcon(map)
            .rxKotlin({
                view.successAction(it, "updateGroupIcon")
            }, {
                view.failedAction(it?.message, "updateGroupIcon")
            })
        mDisposable.add(disposable)
    }


    /**
     * 更新群名
     */
    fun updateGroupName() {
        val map = ArrayMap<String, String>()

        val disposable = ApiServices.getInstance().create(GroupChatServiceApi::class.java)
            .updateGroupName(map)
            .rxKotlin({
                view.successAction(it, "updateGroupName")
            }, {
                view.failedAction(it?.message, "updateGroupName")
            })
        // This is the last endpoint wrapper; a new endpoint should copy this pattern and use its
        // own unique tag.
        mDisposable.add(disposable)
    }

}
