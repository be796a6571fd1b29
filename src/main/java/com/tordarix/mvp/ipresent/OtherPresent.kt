/*
 * Sends one request per method to a remote service and reports the outcome to an OtherView. Each
 * method packs its arguments into a map and creates the matching service interface from
 * ApiServices. It then subscribes through rxKotlin with one lambda for success and one for
 * failure. Both lambdas call the view with a string tag, so the view tells responses apart by that
 * tag rather than by separate callbacks. Every subscription goes into the shared
 * CompositeDisposable, so the owner can cancel all pending requests in one place.
 */
package com.tordarix.mvp.ipresent

import androidx.collection.ArrayMap

import com.hjq.base.ApiServices
import com.hjq.base.utils.rxKotlin
import com.tordarix.mvp.iview.OtherServiceApi
import com.tordarix.mvp.iview.OtherView
import com.tordarix.mvp.iview.TaskServiceApi
import com.tordarix.mvp.iview.VideoServiceApi

import io.reactivex.disposables.CompositeDisposable

import okhttp3.MultipartBody

/**
 * Both properties come from the caller and are vars; the lambdas read view when they run, so
 * reassigning it redirects the callbacks of requests already sent.
 */
class OtherPresent(var view: OtherView, var mDisposable: CompositeDisposable) {


    fun registryAnnounce() {
        val disposable = ApiServices.getInstance().create(OtherServiceApi::class.java)
            .registryAnnounce()
            .rxKotlin({ it ->
                view.successAction(it, "registryAnnounce")
            }) { t ->
                view.failedAction(t?.message, "registryAnnounce")
            }
        // Clearing or disposing the shared container cancels this subscription along with every
        // other one this presenter added; calling a method twice starts two independent requests.
        mDisposable.add(disposable)
    }

    fun publishVideo(typeId: String?, isShare: String, name: String, video: MutableList<MultipartBody.Part>) {
        // The map is typed Any and holds the text fields that are sent next to the multipart video
        // parts; a null typeId is stored as a null value.
        var map = ArrayMap<String, Any>()
        map["typeId"] = typeId
        map["isShare"] = isShare
        map["name"] = name
        val disposable = ApiServices.getInstance().create(VideoServiceApi::class.java)
            .publishVideo(map, video)
            .rxKotlin({ it ->
                view.successAction(it, "publishVideo")
            }) { t ->
                view.failedAction(t?.message, "publishVideo")
            }
        mDisposable.add(disposable)
    }

    fun todoCount() {
        val disposable = ApiServices.getInstance().create(OtherServiceApi::class.java)
            .todoCount()
            .rxKotlin({ it ->
                view.successAction(it, "todoCount")
            }) { t ->
                view.failedAction(t?.message, "todoCount")
            }
        mDisposable.add(disposable)
    }

    fun informationsByType(condition: String, pageNum: Int, pageSize: Int, typeId: String?) {
        // ArrayMap is a Java class, so Kotlin lets a nullable typeId go into this String map as a
        // null value.
        var map = ArrayMap<String, String>()
        map["condition"] = condition
        // Paging values are sent as text, so pageNum 3 and pageSize 20 become "3" and "20".
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        map["typeId"] = typeId
        // Both outcomes are reported under the tag "friendActivitys", not the method name, so the
        // view must match that tag to handle these results.
        val disposable = ApiServices.getInstance().create(VideoServiceApi::class.java)
            .informationsByType(map)
            .rxKotlin({ it ->
                view.successAction(it, "friendActivitys")
            }) { t ->
                view.failedAction(t?.message, "friendActivitys")
            }
        mDisposable.add(disposable)
    }

    fun videosByType(condition: String, pageNum: Int, pageSize: Int, typeId: String?) {
        var map = ArrayMap<String, String>()
        map["condition"] = condition
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        map["typeId"] = typeId
        val disposable = ApiServices.getInstance().create(VideoServiceApi::class.java)
            .videosByType(map)
            .rxKotlin({ it ->
                view.successAction(it, "videosByType")
            }) { t ->
                view.failedAction(t?.message, "videosByType")
            }
        mDisposable.add(disposable)
    }

    fun publishTask(name:String,description:String,feedbackCycle:String,feedbackWay:String,grabCycle:String,price:String,executor:String?){
        // Every task field arrives as a string; only executor may be null, and it is then stored
        // as a null value.
        var map = ArrayMap<String, Any>()
        map["name"] = name
        map["feedbackCycle"] = feedbackCycle
        map["feedbackWay"] = feedbackWay
        map["grabCycle"] = grabCycle
        map["description"] = description
        map["price"] = price
        map["executor"] = executor
        val disposable = ApiServices.getInstance().create(TaskServiceApi::class.java)
            .publishTask(map)
            .rxKotlin({ it ->
                view.successAction(it, "publishTask")
            }) { t ->
                view.failedAction(t?.message, "publishTask")
            }
        mDisposable.add(disposable)
    }

    fun playVideo(videoId: String?) {
        var map = ArrayMap<String, String>()
        map["videoId"] = videoId
        // Both outcomes of this request are reported under the tag "VideoServiceApi", so the view
        // must match that tag rather than "playVideo".
        val disposable = ApiServices.getInstance().create(VideoServiceApi::class.java)
            .playVideo(map)
            .rxKotlin({ it ->
                view.successAction(it, "VideoServiceApi")
            }) { t ->
                view.failedAction(t?.message, "VideoServiceApi")
            }
        mDisposable.add(disposable)
    }

    fun collectVideo(videoId: String?) {
        var map = ArrayMap<String, String>()
        map["videoId"] = videoId
        val disposable = ApiServices.getInstance().create(VideoServiceApi::class.java)
            .collectVideo(map)
            .rxKotlin({ it ->
                view.successAction(it, "collectVideo")
            }) { t ->
                view.failedAction(t?.message, "collectVideo")
            }
        mDisposable.add(disposable)
    }


    fun readNotice(id: String?) {
        var map = ArrayMap<String, String>()
        // Only the notice id is sent; a null id is stored as a null value in the map.
        map["id"] = id
        val disposable = ApiServices.getInstance().create(OtherServiceApi::class.java)
            .readNotice(map)
            .rxKotlin({ it ->
                view.successAction(it, "readNotice")
            }) { t ->
                view.failedAction(t?.message, "readNotice")
            }
        mDisposable.add(disposable)
    }


    fun removeNotice(id: String,position:Int) {
        var map = ArrayMap<String, String>()
        map["id"] = id
        // On failure this method passes message.toString(), so a throwable without a message
        // reaches the view as the text "null" rather than as null.
        val disposable = ApiServices.getInstance().create(OtherServiceApi::class.java)
            .removeNotice(map)
            .rxKotlin({ it ->
                view.successAction(it, "removeNotice")
            }) { t ->
                view.failedAction(t?.message.toString(), "removeNotice")
            }
        mDisposable.add(disposable)
    }

    fun notices(pageNum: Int, pageSize: Int) {
        var map = ArrayMap<String, String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        // As in removeNotice, a failure with no message is reported as the text "null"; the page
        // values are converted to text the same way as in the list requests above.
        val disposable = ApiServices.getInstance().create(OtherServiceApi::class.java)
            .notices(map)
            .rxKotlin({ it ->
                view.successAction(it, "notices")
            }) { t ->
                view.failedAction(t?.message.toString(), "notices")
            }
        mDisposable.add(disposable)
    }
}
