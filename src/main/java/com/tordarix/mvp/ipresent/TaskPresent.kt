/*
 * Builds request parameters for task-related server calls and sends each one through a
 * TaskServiceApi created from ApiServices. Each method follows the same steps: it fills an
 * ArrayMap, wraps the API call with rxKotlin, and adds the returned disposable to the shared
 * CompositeDisposable. Success and failure both go back to the same TaskView, tagged with the
 * method's own name, so the view tells results apart only by that tag string. Only feedbackTask
 * goes beyond a plain map, because it turns picture Uri strings into multipart file parts.
 */
package com.tordarix.mvp.ipresent

import android.content.Context
import android.net.Uri

import androidx.collection.ArrayMap

import com.hjq.base.ApiServices
import com.hjq.base.utils.FileUtils
import com.hjq.base.utils.rxKotlin
import com.tordarix.mvp.iview.TaskServiceApi
import com.tordarix.mvp.iview.TaskView

import io.reactivex.disposables.CompositeDisposable

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Neither the view nor the disposable container is created here, so the caller decides how long
 * both live and when pending calls are dropped.
 */
class TaskPresent(var view: TaskView, var mDisposable: CompositeDisposable) {

    /**
     * 业务任务列表
     */
    fun getYWTaskAll(status: String?){
        // The map allows null values, so a null status is still stored under the "status" key
        // rather than left out.
        val map = ArrayMap<String, String?>()
        map["status"] = status

        val disposable = rxKotlin(ApiServices.getInstance().create(TaskServiceApi::class.java).getYWTaskAll(map),
            {
                this.view.successAction(it, "getYWTaskAll")
            },
            {
                // A throwable without a message gives the view a null text along with the tag.
                view.failedAction(it?.message, "getYWTaskAll")
            })
        // Keeping the subscription in the shared container lets the owner cancel it by clearing or
        // disposing mDisposable before the response arrives.
        mDisposable.add(disposable)
    }

    /**
     * 自我增值任务列表
     */
    fun getZWZXTaskAll(status: String) {
        // Unlike getYWTaskAll, the map here only takes non-null values, so status must be
        // non-null.
        val map = ArrayMap<String, String>()
        map["status"] = status

        val disposable = rxKotlin(ApiServices.getInstance().create(TaskServiceApi::class.java).getZWZXTaskAll(map),
            {
                this.view.successAction(it, "getZWZXTaskAll")
            },
            {
                view.failedAction(it?.message, "getZWZXTaskAll")
            })
        mDisposable.add(disposable)
    }

    fun taskDetail(id:String?){
        // The id is sent as the only parameter, and a null id is kept in the map.
        val map = ArrayMap<String, String?>()
        map["id"] = id

        val disposable = rxKotlin(ApiServices.getInstance().create(TaskServiceApi::class.java).taskDetail(map),
            {
                this.view.successAction(it, "taskDetail")
            },
            {
                view.failedAction(it?.message, "taskDetail")
            })
        mDisposable.add(disposable)
    }

    /**
     * 接任务
     */
    fun pickTask(taskId:String?,amount:String?,stock: String?){
        // Each of the three values may be null and is still stored under its own key.
        val map = ArrayMap<String, String?>()
        map["taskId"] = taskId
        map["amount"] = amount
        map["stock"] = stock
        val disposable = rxKotlin(ApiServices.getInstance().create(TaskServiceApi::class.java).pickTask(map),
            {
                this.view.successAction(it, "pickTask")
            },
            {
                view.failedAction(it?.message, "pickTask")
            })
        mDisposable.add(disposable)
    }

    /**
     * 确认任务
     */
    fun zZConfirmTask(taskId: String?) {

        val map = ArrayMap<String, String?>()
        map["taskId"] = taskId
        val disposable = rxKotlin(ApiServices.getInstance().create(TaskServiceApi::class.java).zZConfirmTask(map),
            {
                this.view.successAction(it, "zZConfirmTask")
            },
            {
                view.failedAction(it?.message, "zZConfirmTask")
            })
        mDisposable.add(disposable)
    }

    /**
     * 我发布的任务
     */
    fun getZWFBTaskAll(status: String) {
        // Has the same shape as getZWZXTaskAll but uses its own API call and tag.
        val map = ArrayMap<String, String>()
        map["status"] = status

        val disposable = rxKotlin(ApiServices.getInstance().create(TaskServiceApi::class.java).getZWFBTaskAll(map),
            {
                this.view.successAction(it, "getZWFBTaskAll")
            },
            {
                view.failedAction(it?.message, "getZWFBTaskAll")
            })
        mDisposable.add(disposable)
    }

    fun getFriendTaskList(friendTask: String) {

        // The single parameter is sent under the key "friendTask".
        val map = ArrayMap<String, String>()
        map["friendTask"] = friendTask

        val disposable = rxKotlin(ApiServices.getInstance().create(TaskServiceApi::class.java).getFriendTaskList(map),
            {
                this.view.successAction(it, "getFriendTaskList")
            },
            {
                view.failedAction(it?.message, "getFriendTaskList")
            })
        mDisposable.add(disposable)
    }
    /**
     * 发布任务
     */
    fun publishTask(name: String, description: String, feedbackCycle: String, feedbackWay: String, grabCycle: String, price: String,  executor: String?) {
        // Values are typed Any? even though every argument is a string, because publishTask on the
        // service takes this map type.
        val map = ArrayMap<String, Any?>()
        map["name"] = name
        map["feedbackCycle"] = feedbackCycle
        map["feedbackWay"] = feedbackWay
        map["grabCycle"] = grabCycle
        map["description"] = description
        map["price"] = price
        // executor is the only nullable field, so a task can be published without one.
        map["executor"] = executor

        val disposable = rxKotlin(ApiServices.getInstance().create(TaskServiceApi::class.java).publishTask(map),
            {
                this.view.successAction(it, "publishTask")
            },
            {
                view.failedAction(it?.message, "publishTask")
            })
        mDisposable.add(disposable)
    }

    /**
     * 编辑任务
     */
    fun editTask(
        name: String,
        description: String,
        feedbackCycle: String,
        feedbackWay: String,
        grabCycle: String,
        price: String,
        executor: String?,
        id: String?
    ){
        // Uses the same fields as publishTask plus id, which says which task the edit applies to.
        val map = ArrayMap<String, String?>()
        map["name"] = name
        map["feedbackCycle"] = feedbackCycle
        map["feedbackWay"] = feedbackWay
        map["grabCycle"] = grabCycle
        map["description"] = description
        map["price"] = price
        map["executor"] = executor
        map["id"] =id

        val disposable = rxKotlin(ApiServices.getInstance().create(TaskServiceApi::class.java).editTask(map),
            {
                this.view.successAction(it, "editTask")
            },
            {
                view.failedAction(it?.message, "editTask")
            })
        mDisposable.add(disposable)
    }

    /**
     * 接受任务
     */
    fun acceptTask(taskId :String){
        // acceptTask, cancelTask and completeTask each send only taskId and differ just in the
        // service call and the tag.
        val map = ArrayMap<String, String>()
        map["taskId"] = taskId


        val disposable = rxKotlin(ApiServices.getInstance().create(TaskServiceApi::class.java).acceptTask(map),
            {
                this.view.successAction(it, "acceptTask")
            },
            {
                view.failedAction(it?.message, "acceptTask")
            })
        mDisposable.add(disposable)
    }

    /**
     * 取消接受任务
     */
    fun cancelTask(taskId: String) {

        val map = ArrayMap<String, String>()
        map["taskId"] = taskId


        val disposable = rxKotlin(ApiServices.getInstance().create(TaskServiceApi::class.java).cancelTask(map),
            {
                this.view.successAction(it, "cancelTask")
            },
            {
                view.failedAction(it?.message, "cancelTask")
            })
        mDisposable.add(disposable)
    }

    fun  completeTask(taskId: String){
        val map = ArrayMap<String, String>()
        map["taskId"] = taskId


        val disposable = rxKotlin(ApiServices.getInstance().create(TaskServiceApi::class.java).completeTask(map),
            {
                this.view.successAction(it, "completeTask")
            },
            {
                view.failedAction(it?.message, "completeTask")
            })
        mDisposable.add(disposable)
    }

    /**
     * pictures holds Uri strings for local pictures. videos holds ready-made parts that are passed on
     * unchanged next to the built picture parts.
     */
    fun feedbackTask(context: Context, content: String, taskId: String, pictures:ArrayList<String>,  videos:List<MultipartBody.Part>){
        // Text fields travel in this map, while pictures and videos travel as separate multipart
        // parts.
        val map = ArrayMap<String, Any>()
        map["content"] = content
        map["taskId"] = taskId
        val partList = ArrayList<MultipartBody.Part>()
        val type = MediaType.parse("multipart/form-data;charset=UTF-8")
        // Reassigned for each picture, so it only holds the body of the last part built.
        var body: RequestBody

        if (pictures.isNotEmpty()){
            pictures.forEach { uri ->
                body = RequestBody.create(type, File(FileUtils.getRealPathFromUri(context, Uri.parse(uri))))
                partList.add(
                    MultipartBody.Part.createFormData(
                        "pictures",
                        System.currentTimeMillis().toString() + ".png",
                        body
                    )
                )
            }
        }else{
            // 没有图片时提交空的 pictures 字段
            partList.add(
                MultipartBody.Part.createFormData(
                    "pictures", ""
                )
            )
        }



        // The video parts are passed as given, next to the picture parts, and the text fields go
        // in the map.
        val disposable = rxKotlin(ApiServices.getInstance().create(TaskServiceApi::class.java).feedbackTask(map, partList,videos),
            {
                this.view.successAction(it, "feedbackTask")
            },
            {
                // Unlike the other methods, toString() turns a missing message into the text
                // "null" instead of passing null to the view.
                view.failedAction(it?.message.toString(), "feedbackTask")
            })
        mDisposable.add(disposable)
    }
}
