/*
 * Sends chat, video, article and task requests for a screen and reports each result to one
 * ChatView. Every public method packs its arguments into a string-keyed map, builds a service from
 * ApiServices, and passes the resulting call to rxKotlin with a success callback and a failure
 * callback. Both callbacks carry a fixed tag equal to the method name, so the view's single
 * successAction and failedAction can tell which request answered. Each returned disposable goes
 * into the shared CompositeDisposable, so the owner of that container decides when pending
 * requests are dropped.
 */
package com.tordarix.mvp.ipresent

import androidx.collection.ArrayMap

import com.hjq.base.ApiServices
import com.hjq.base.utils.rxKotlin
import com.tordarix.mvp.iview.ChatServiceApi
import com.tordarix.mvp.iview.ChatView
import com.tordarix.mvp.iview.TaskServiceApi
import com.tordarix.mvp.iview.VideoServiceApi

import io.reactivex.disposables.CompositeDisposable

import okhttp3.MultipartBody

/**
 * The view and the disposable container are passed in and kept as mutable properties; no method
 * here disposes or clears the container.
 */
class ChatPresent(
    var view: ChatView,
    var mDisposable: CompositeDisposable
) {
    //查询聊天历史记录
    fun findChatNote(pageNum:Int,pageSize:Int,receiver:String?){
        // Paging values travel as text, so pageNum 3 and pageSize 20 become "3" and "20"; a null
        // receiver is still stored under the "receiver" key with a null value.
        val map = ArrayMap<String, String?>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        map["receiver"] = receiver
        val disposable = rxKotlin(
            ApiServices.getInstance().create(ChatServiceApi::class.java)
                .findChatNote(map),
            { t ->
                view.successAction(t,"findChatNote")
            },
            {
                // Only the throwable's message is forwarded, and it?.message yields null when
                // there is no message, so the view must accept a null text.
                view.failedAction(it?.message,"findChatNote")
            }
        )
        // Registering the subscription gives the container's owner a handle to cancel it; without
        // this line nothing here would keep a reference to the request.
        mDisposable.add(disposable)
    }

    //获取分类标签
    fun informationType(){
        // The call takes no parameters, so no query map is built.
        val disposable = rxKotlin(
            ApiServices.getInstance().create(VideoServiceApi::class.java)
                .informationType(),
            { t ->
                view.successAction(t,"informationType")
            },
            {
                view.failedAction(it?.message,"informationType")
            }
        )
        mDisposable.add(disposable)
    }

    //发送聊天
    fun newChatNote(category:String,receiver:String,content:String,media: MultipartBody.Part ){
        // The text fields go into the map, and the media part is passed as a separate argument to
        // the service call.
        val map = ArrayMap<String, String>()
        map["category"] = category
        map["receiver"] = receiver
        map["content"] = content
        val disposable = rxKotlin(
            ApiServices.getInstance().create(ChatServiceApi::class.java)
                .newChatNote(map,media
            ),
            { t ->
                view.successAction(t,"newChatNote")
            },
            {
                view.failedAction(it?.message,"newChatNote")
            }
        )
        mDisposable.add(disposable)
    }

    //筛选视频

    fun videosByType(condition:String,pageNum:Int,pageSize:Int,typeId:String?){
        // The condition is required, but typeId may be null; in that case the map still holds the
        // "typeId" key with a null value.
        val map = ArrayMap<String, String?>()
        map["condition"] = condition
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        map["typeId"] = typeId
        val disposable = rxKotlin(
            ApiServices.getInstance().create(VideoServiceApi::class.java)
                .videosByType(map),
            { t ->
                view.successAction(t,"videosByType")
            },
            {
                view.failedAction(it?.message,"videosByType")
            }
        )
        mDisposable.add(disposable)
    }


    //发布任务
    fun publishTask(
        name:String,
        description:String,
        feedbackCycle:String,
        feedbackWay:String,
        grabCycle:String,
        price:String,
        executor:String?,
    ){
        // The map is typed with Any? values, although every value set below is a String or the
        // nullable executor.
        val map = ArrayMap<String, Any?>()
        map["name"] = name
        map["feedbackCycle"] = feedbackCycle
        map["feedbackWay"] = feedbackWay
        map["grabCycle"] = grabCycle
        map["description"] = description
        map["price"] = price
        // The executor is optional; when it is null the key is still present with a null value.
        map["executor"] = executor

        val disposable = rxKotlin(
            ApiServices.getInstance().create(TaskServiceApi::class.java)
                .publishTask(map
            ),
            { t ->
                view.successAction(t,"publishTask")
            },
            {
                view.failedAction(it?.message,"publishTask")
            }
        )
        mDisposable.add(disposable)
    }


    //删除聊天记录
    fun removeChatHistory(receiver:String?){
        // The receiver is the only field sent to choose which conversation history is removed.
        val map = ArrayMap<String, String?>()
        map["receiver"] = receiver
        val disposable = rxKotlin(
            ApiServices.getInstance().create(ChatServiceApi::class.java)
                .removeChatHistory(map),
            { t ->
                view.successAction(t,"removeChatHistory")
            },
            {
                view.failedAction(it?.message,"removeChatHistory")
            }
        )
        mDisposable.add(disposable)
    }

    //收藏视频
    fun collectVideo(videoId:String?){
        // collectVideo and cancelCollect build the same one-entry map and differ only in the
        // service method and tag they use.
        val map = ArrayMap<String, String?>()
        map["videoId"] = videoId
        val disposable = rxKotlin(
            ApiServices.getInstance().create(VideoServiceApi::class.java)
                .collectVideo(map),
            { t ->
                view.successAction(t,"collectVideo")
            },
            {
                view.failedAction(it?.message,"collectVideo")
            }
        )
        mDisposable.add(disposable)
    }
    //取消收藏视频
    fun cancelCollect(videoId:String?){
        val map = ArrayMap<String, String?>()
        map["videoId"] = videoId
        val disposable = rxKotlin(
            ApiServices.getInstance().create(VideoServiceApi::class.java)
                .cancelCollect(map),
            { t ->
                view.successAction(t,"cancelCollect")
            },
            {
                view.failedAction(it?.message,"cancelCollect")
            }
        )
        mDisposable.add(disposable)
    }
    //收藏文章
    fun collectInformation(informationId: String){
        // The informationId is non-null here, unlike the nullable videoId in the video calls.
        val map = ArrayMap<String, String>()
        map["informationId"] = informationId
        val disposable = rxKotlin(
            ApiServices.getInstance().create(VideoServiceApi::class.java)
                .collectInformation(map),
            { t ->
                view.successAction(t,"collectInformation")
            },
            {
                view.failedAction(it?.message,"collectInformation")
            }
        )
        mDisposable.add(disposable)
    }
    //获取我收藏的文章
    fun myCollectInformations(pageNum:Int,pageSize:Int){
        // This builds the same paging map as findChatNote, without a receiver.
        val map = ArrayMap<String, String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        val disposable = rxKotlin(
            ApiServices.getInstance().create(VideoServiceApi::class.java)
                .myCollectInformations(map),
            { t ->
                view.successAction(t,"myCollectInformations")
            },
            {
                // Unlike most other methods, this one calls toString() on the nullable message, so
                // a missing message reaches the view as the literal text "null" rather than null.
                view.failedAction(it?.message.toString(),"myCollectInformations")
            }
        )
        mDisposable.add(disposable)
    }

    //获取我收藏的视频
    fun myCollectVideos(pageNum:Int,pageSize:Int){
        val map = ArrayMap<String, String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        val disposable = rxKotlin(
            ApiServices.getInstance().create(VideoServiceApi::class.java)
                .myCollectVideos(map),
            { t ->
                view.successAction(t,"myCollectVideos")
            },
            {
                // The same conversion applies here, so a missing message arrives as "null", as in
                // myCollectInformations.
                view.failedAction(it?.message.toString(),"myCollectVideos")
            }
        )
        mDisposable.add(disposable)
    }
}
