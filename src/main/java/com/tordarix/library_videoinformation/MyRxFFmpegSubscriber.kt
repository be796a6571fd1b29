/*
 * Shows a horizontal progress dialog while an RxFFmpeg compression job runs, and hands the result
 * path to a VideoView. The constructor builds and shows the dialog right away. onProgress feeds
 * the percentage to the dialog through setProgressDialog, and onFinish, onCancel and onError each
 * dismiss it. Only onFinish reports back, calling successAction with the path wrapped in an
 * HttpData of code 200. onFinish and onProgress skip their activity-bound work once the weakly
 * held activity has been collected.
 */
package com.tordarix.library_videoinformation

import android.app.ProgressDialog
import android.content.DialogInterface
import android.util.Log
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.tordarix.mvp.iview.VideoView
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import java.lang.ref.WeakReference

/**
 * 压缩视频回调
 */
class MyRxFFmpegSubscriber(activity: MyActivity, path: String, view: VideoView) :
    RxFFmpegSubscriber() {
    /**
     * Held weakly so a long compression job does not keep the activity alive after it is closed.
     */
    val mWeakReference: WeakReference<MyActivity>
    var mProgressDialog: ProgressDialog? = null
    var view: VideoView
    var path: String

    init {
        mWeakReference = WeakReference(activity)
        mProgressDialog = ProgressDialog(activity)
        this.path = path
        this.view = view
        mProgressDialog!!.setMessage("正在压缩视频，请稍后...")
        // The dialog cannot be dismissed by back press or an outside touch (see setCancelable
        // below), so this button is the only way to stop the job from the UI. It asks the shared
        // RxFFmpegInvoke instance to exit.
        mProgressDialog!!.setButton(
            "取消"
        ) { dialog: DialogInterface?, which: Int -> RxFFmpegInvoke.getInstance().exit() }
        mProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        mProgressDialog!!.setProgressNumberFormat("") //不显示进度数字
        mProgressDialog!!.setCancelable(false)
        // With max 100 the FFmpeg progress value is used directly as a percentage: a progress of
        // 42 fills 42% of the bar.
        mProgressDialog!!.max = 100
        mProgressDialog!!.show()
    }


    override fun onFinish() {
        if (mWeakReference.get() != null) {
            // The action tag lets the shared VideoView callback tell this result apart from
            // network results.
            view.successAction(HttpData(200, "200", path), "MyRxFFmpegSubscriber")
        }
        if (mProgressDialog != null) {
            mProgressDialog!!.dismiss()
        }
    }


    override fun onProgress(progress: Int, progressTime: Long) {
        val activity = mWeakReference.get()

        Log.i("TAGGAGA", "$progress,$progressTime")
        if (activity != null) {
            setProgressDialog(progress, progressTime)
        }
    }

    fun setProgressDialog(progress: Int, progressTime: Long) {
        if (mProgressDialog != null) {
            mProgressDialog!!.progress = progress
        }
    }

    override fun onCancel() {
        Log.i("TAGGAGA", "取消")
        if (mProgressDialog != null) {
            mProgressDialog!!.dismiss()
        }
        RxFFmpegInvoke.getInstance().exit()
    }

    override fun onError(message: String) {
        Log.i("TAGGAGA", "出错$message")
        val activity = mWeakReference.get()
        if (mProgressDialog != null) {
            mProgressDialog!!.dismiss()
        }
    }
}
