/*
 * Presenter that turns UI requests into network calls for video and information lists, details,
 * uploads, deletions, favourites, complaints and task publishing. Each method packs its arguments
 * into an ArrayMap, gets a Retrofit-style service from ApiServices, and hands the call to rxKotlin
 * together with a success callback and a failure callback. Both callbacks report back through the
 * single VideoView, passing a string tag so the view can tell which request finished. Every
 * resulting handle goes into the shared CompositeDisposable, so disposing it cancels whatever is
 * still pending.
 */
package com.tordarix.mvp.ipresent

import androidx.collection.ArrayMap
import com.hjq.base.ApiServices
import com.hjq.base.HttpData
import com.hjq.base.VideoInfoModel
import com.hjq.base.utils.rxKotlin
import com.tordarix.mvp.iview.GetMyTaskAllKotlinBean
import com.tordarix.mvp.iview.TaskServiceApi
import com.tordarix.mvp.iview.VideoListModel
import com.tordarix.mvp.iview.VideoServiceApi
import com.tordarix.mvp.iview.VideoView
import io.reactivex.disposables.CompositeDisposable
import okhttp3.MultipartBody

/**
 * Both constructor properties are shared by every method: view receives every result and
 * mDisposable collects every request handle. The owner should dispose or clear mDisposable when
 * the view goes away, so that no callback reaches a dead view.
 */
class VideoPresent(var view: VideoView, var mDisposable: CompositeDisposable) {

    /**
     * Takes no parameters and reports under the tag "videoTypeList". The view uses that tag to
     * route the result.
     */
    fun videoTypeList(){
        val videoTypeList =
            rxKotlin(ApiServices.getInstance().create(VideoServiceApi::class.java)
                .videoTypeList(), {
                view.successAction(it,"videoTypeList")
            }, {
                // it?.message passes null when the error or its message is null. The view must
                // therefore accept a null text.
                view.failedAction(it?.message,"videoTypeList")
            })
        // Adding the handle to the shared CompositeDisposable is what lets one dispose or clear
        // call cancel this request together with all the others.
        mDisposable.add(videoTypeList)
    }

    /**
     * isShare 是否共享
     */
    fun publishVideo(typeId: String?, isShare:String, name:String,video: List<MultipartBody.Part>){
        val map = ArrayMap<String,Any?>()
        map["typeId"] = typeId
        map["isShare"] = isShare
        map["name"] = name
        val publishVideo =
            rxKotlin(ApiServices.getInstance().create(VideoServiceApi::class.java)
                .publishVideo(map,video), {
                view.successAction(it,"publishVideo")
            }, {
                view.failedAction(it?.message,"publishVideo")
            })
        mDisposable.add(publishVideo)
    }

    fun informationType(){
        val informationType =
            rxKotlin(ApiServices.getInstance().create(VideoServiceApi::class.java)
                .informationType(), {
                view.successAction(it,"informationType")
            }, {
                view.failedAction(it?.message,"informationType")
            })
        mDisposable.add(informationType)
    }

    /**
     * Paged query. pageNum and pageSize are turned into strings so the map can stay
     * String-to-String; for example page 2 of 20 items becomes "2" and "20".
     */
    fun informationsByType(condition:String, pageNum:Int, pageSize:Int,typeId:String?){
        val map = ArrayMap<String,String?>()
        map["condition"] = condition
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        map["typeId"] = typeId
        val informationsByType =
            rxKotlin(ApiServices.getInstance().create(VideoServiceApi::class.java)
                .informationsByType(map), {
                view.successAction(it,"informationsByType")
            }, {
                view.failedAction(it?.message,"informationsByType")
            })
        mDisposable.add(informationsByType)
    }

    fun informationDetail(informationId:String){
        val map = ArrayMap<String,String>()
        map["informationId"] = informationId
        val informationDetail =
            rxKotlin(ApiServices.getInstance().create(VideoServiceApi::class.java)
                .informationDetail(map), {
                view.successAction(it,"informationDetail")
            }, {
                view.failedAction(it?.message,"informationDetail")
            })
        mDisposable.add(informationDetail)
    }

    /**
     * Unlike the other calls, the tag here is the list position and not a method name. For
     * example, position 3 reports success or failure under "3", so the view can find which row to
     * remove or restore.
     */
    fun delVideo(videoId:String?,position:Int){
        val map = ArrayMap<String,String?>()
        map["videoId"] = videoId
        val delVideo =
            rxKotlin(ApiServices.getInstance().create(VideoServiceApi::class.java)
                .delVideo(map), {
                view.successAction(it,"$position")
            }, {
                view.failedAction(it?.message,"$position")
            })
        mDisposable.add(delVideo)
    }

    /**
     * Takes the same four parameters and builds the same map shape as videosByType and
     * informationsByType. Only the service method and the tag differ.
     */
    fun myVideosByType(condition:String, pageNum:Int, pageSize:Int,typeId:String?){
        val map = ArrayMap<String,String?>()
        map["condition"] = condition
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        map["typeId"] = typeId
        val myVideosByType =
            rxKotlin(ApiServices.getInstance().create(VideoServiceApi::class.java)
                .myVideosByType(map), {
                view.successAction(it,"myVideosByType")
            }, {
                view.failedAction(it?.message,"myVideosByType")
            })
        mDisposable.add(myVideosByType)
    }

    fun videosByType(condition:String, pageNum:Int, pageSize:Int,typeId:String?){
        val map = ArrayMap<String,String?>()
        map["condition"] = condition
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        map["typeId"] = typeId
        val videosByType =
            rxKotlin(ApiServices.getInstance().create(VideoServiceApi::class.java)
                .videosByType(map), {
                view.successAction(it,"videosByType")
            }, {
                view.failedAction(it?.message,"videosByType")
            })
        mDisposable.add(videosByType)
    }

    /**
     * This call goes to TaskServiceApi instead of VideoServiceApi, but it still reports through
     * the same view with the tag "publishTask". executor may be null and is stored as a null
     * value.
     */
    fun publishTask(name:String, description:String, feedbackCycle:String, feedbackWay:String, grabCycle:String, price:String, executor:String?){
        val map = ArrayMap<String,Any?>()
        map["name"] = name
        map["feedbackCycle"] = feedbackCycle
        map["feedbackWay"] = feedbackWay
        map["grabCycle"] = grabCycle
        map["description"] = description
        map["price"] = price
        map["executor"] = executor
        val publishTask =
            rxKotlin(ApiServices.getInstance().create(TaskServiceApi::class.java)
                .publishTask(map), {
                view.successAction(it,"publishTask")
            }, {
                view.failedAction(it?.message,"publishTask")
            })
        mDisposable.add(publishTask)
    }

    /**
     * Sends only the videoId. Results come back under the tag "VideoServiceApi" and not under a
     * name matching this method, so the view has to check for that string.
     */
    fun playVideo(videoId:String?)
    {
        val map = ArrayMap<String,String?>()
        map["videoId"] = videoId
        val playVideo =
            rxKotlin(ApiServices.getInstance().create(VideoServiceApi::class.java)
                .playVideo(map), {
                view.successAction(it,"VideoServiceApi")
            }, {
                view.failedAction(it?.message,"VideoServiceApi")
            })
        mDisposable.add(playVideo)
    }

    /**
     * collectVideo and cancelCollect build identical one-entry maps keyed "videoId". They differ
     * only in the service method and the tag, so the view tells the two outcomes apart by tag.
     */
    fun collectVideo(videoId:String?){
        val map = ArrayMap<String,String?>()
        map["videoId"] = videoId
        val collectVideo =
            rxKotlin(ApiServices.getInstance().create(VideoServiceApi::class.java)
                .collectVideo(map), {
                view.successAction(it,"collectVideo")
            }, {
                view.failedAction(it?.message,"collectVideo")
            })
        mDisposable.add(collectVideo)
    }

    fun cancelCollect(videoId:String?){
        val map = ArrayMap<String,String?>()
        map["videoId"] = videoId
        val cancelCollect =
            rxKotlin(ApiServices.getInstance().create(VideoServiceApi::class.java)
                .cancelCollect(map), {
                view.successAction(it,"cancelCollect")
            }, {
                view.failedAction(it?.message,"cancelCollect")
            })
        mDisposable.add(cancelCollect)
    }

    /**
     * Unlike the video calls, informationId is non-null here, so the map is typed
     * String-to-String.
     */
    fun collectInformation(informationId:String)
    {
        val map = ArrayMap<String,String>()
        map["informationId"] = informationId
        val collectInformation =
            rxKotlin(ApiServices.getInstance().create(VideoServiceApi::class.java)
                .collectInformation(map), {
                view.successAction(it,"collectInformation")
            }, {
                view.failedAction(it?.message,"collectInformation")
            })
        mDisposable.add(collectInformation)
    }

    /**
     * Sends the information id and the complaint text together in one map under "informationId"
     * and "content".
     */
    fun complaintInformatiion(informationId:String,content:String)
    {
        val map = ArrayMap<String,String>()
        map["informationId"] = informationId
        map["content"] = content
        val complaintInformatiion =
            rxKotlin(ApiServices.getInstance().create(VideoServiceApi::class.java)
                .complaintInformatiion(map), {
                view.successAction(it,"complaintInformatiion")
            }, {
                view.failedAction(it?.message,"complaintInformatiion")
            })
        mDisposable.add(complaintInformatiion)
    }


    /**
     * Paged list of saved information items. It takes only pageNum and pageSize, with no condition
     * or type filter.
     */
    fun myCollectInformations(pageNum: Int,pageSize:Int)
    {
        val map = ArrayMap<String,String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        val myCollectInformations =
            rxKotlin(ApiServices.getInstance().create(VideoServiceApi::class.java)
                .myCollectInformations(map), {
                view.successAction(it,"myCollectInformations")
            }, {
                // Calling toString() on the nullable message turns a null into the literal string
                // "null". So this failure path never passes null to the view, unlike most methods
                // here.
                view.failedAction(it?.message.toString(),"myCollectInformations")
            })
        mDisposable.add(myCollectInformations)
    }

    /**
     * Same paging map and null-to-"null" failure handling as myCollectInformations, but it queries
     * saved videos and uses the tag "myCollectVideos".
     */
    fun myCollectVideos(pageNum: Int,pageSize:Int)
    {
        val map = ArrayMap<String,String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        val myCollectVideos =
            rxKotlin(ApiServices.getInstance().create(VideoServiceApi::class.java)
                .myCollectVideos(map), {
                view.successAction(it,"myCollectVideos")
            }, {
                view.failedAction(it?.message.toString(),"myCollectVideos")
            })
        mDisposable.add(myCollectVideos)
    }
}
