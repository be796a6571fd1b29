/*
 * Lets the user pick one video from the gallery, re-encode it with FFmpeg into app-private
 * storage, show it in a one-slot grid, and upload it with a chosen video type and visibility.
 * initView builds a VideoPresent, asks it for the type list, and wires the grid, the type picker
 * and the submit button. The presenter's responses come back through successAction:
 * "videoTypeList" fills listModel, and any other action with code 200 counts as a finished upload.
 * The activity is also passed to MyRxFFmpegSubscriber as its view, and the "MyRxFFmpegSubscriber"
 * branch adds a String path to the grid. The subscriber field is shared between the picker
 * callback and onDestroy, so a running transcode can be disposed.
 */
package com.tordarix.library_videoinformation

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.SelectDialog
import com.hjq.base.VideoInfoModel
import com.hjq.base.ninegridview.GlideImageLoader
import com.hjq.base.ninegridview.NineGirdImageContainer
import com.hjq.base.ninegridview.NineGridBean
import com.hjq.base.ninegridview.NineGridView
import com.hjq.base.pay.RxBus
import com.hjq.base.utils.FileUtils
import com.hjq.base.utils.GlideEngine
import com.hjq.base.utils.checkBlank
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.tordarix.mvp.ipresent.VideoPresent
import com.tordarix.mvp.iview.VideoView
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_upload_video.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UploadVideoActivity : MyActivity(), VideoView {

    /**
     * Stays null until the videoTypeList response arrives, and the type dialog is handed whatever
     * it holds at click time.
     */
    var listModel: ArrayList<VideoInfoModel>? = null
    /**
     * Starts empty and is set only by the type dialog, so submitting before picking a type sends
     * "" to publishVideo.
     */
    var videoId: String? = ""
    /**
     * Backing list for ng_minor: it is cleared on a new pick, filled by successAction when a
     * transcode finishes, and trimmed on delete.
     */
    val nineGridBeanList: MutableList<NineGridBean> = arrayListOf()
    var myRxFFmpegSubscriber: MyRxFFmpegSubscriber? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_upload_video
    }

    override fun initView() {
        val videoPresent = VideoPresent(this, mDisposable)
        videoPresent.videoTypeList()

        ng_minor?.setIcDeleteResId(R.drawable.serl_img_del)//自定义删除图标
            ng_minor.setIsEditMode(true)
            // Together with maxSelectNum(1) below, this keeps at most one video in the grid.
            ng_minor.maxNum = 1
            ng_minor.imageLoader = GlideImageLoader()
            ng_minor.icAddMoreResId=R.drawable.ic_add_black
        ng_minor.setOnItemClickListener(object : NineGridView.onItemClickListener {
            override fun onNineGirdAddMoreClick(maxNum: Int) {
                PictureSelector.create(this@UploadVideoActivity)
                    .openGallery(PictureMimeType.ofVideo())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .isUseCustomCamera(false)
                    .selectionMode(PictureConfig.MULTIPLE)//多选
                    .maxSelectNum(1)
                    .compress(true).minimumCompressSize(80).compressQuality(60)
                    .recordVideoSecond(120).videoQuality(0)
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: MutableList<LocalMedia>) {
                            if (result.isNotEmpty()) {
                                // Clearing first makes the new pick replace the old one; the grid
                                // stays empty until the transcoded path arrives in successAction.
                                nineGridBeanList.clear()
                                for (i in result.indices) {
                                    val name =
                                        if (!TextUtils.isEmpty(result[i].fileName)) result[i].fileName else "${System.currentTimeMillis()}.mp4"
                                    // "/JChatDemo" is joined to the name with no separator, so a
                                    // pick named clip.mp4 is written to
                                    // filesDir/JChatDemoclip.mp4; a pick with no file name gets
                                    // the current millis plus ".mp4".
                                    val savePath = _mContext.filesDir.absolutePath + "/JChatDemo" + name
                                    // Only the most recent subscriber is kept for onDestroy to
                                    // dispose; an earlier transcode still running is dropped here,
                                    // so the grid gets the latest pick alone.
                                    myRxFFmpegSubscriber?.dispose()
                                    myRxFFmpegSubscriber = MyRxFFmpegSubscriber(
                                        this@UploadVideoActivity,
                                        savePath, this@UploadVideoActivity
                                    )
                                    val command = RxFFmpegCommandList()
                                    command.append("-i")
                                    // On API 29 and above the selector's androidQToPath is used as
                                    // input; below it, the plain path.
                                    command.append(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) result[i].androidQToPath else result[i].path)
                                    // Re-encode at a 1024k bitrate and 10 frames per second with
                                    // libx264 using the superfast preset, writing to savePath.
                                    command.append("-b")
                                    command.append("1024k")
                                    command.append("-r")
                                    command.append("10")
                                    command.append("-vcodec")
                                    command.append("libx264")
                                    command.append("-preset")
                                    command.append("superfast")
                                    command.append(savePath)
                                    // FFmpeg runs on the io scheduler and its events are delivered
                                    // on the main thread, where the subscriber's results can
                                    // update the grid.
                                    RxFFmpegInvoke.getInstance()
                                        .runCommandRxJava(command.build())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(myRxFFmpegSubscriber!!)
                                }

                            }
                            // This runs right after the transcodes are subscribed, not when they
                            // finish, so at this point the grid shows the cleared list.
                            ng_minor?.dataList = nineGridBeanList
                        }

                        override fun onCancel() {

                        }
                    })
            }

            override fun onNineGirdItemDeleted(
                position: Int,
                gridBean: NineGridBean,
                imageContainer: NineGirdImageContainer
            ) {
                // Keeps the backing list in step with the grid, which has already dropped the item
                // at this position.
                nineGridBeanList.removeAt(position)

            }

            override fun onNineGirdItemClick(
                position: Int,
                gridBean: NineGridBean,
                imageContainer: NineGirdImageContainer
            ) {
            }
        })

        seet_type.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                SelectDialog.Builder(_mContext)
                    //设置数据源
                    .setList(listModel)
                    //设置选中项
                    .setSelect(0)
                    //设置单选或多选
                    .setSingleSelect()
                    //设置监听
                    .setListener(object : SelectDialog.OnListener<VideoInfoModel> {
                        override fun onSelected(
                            dialog: BaseDialog?,
                            data: HashMap<Int, VideoInfoModel>
                        ) {
                            // Each entry overwrites videoId and the label, so if the map held
                            // several entries, the last one iterated would win.
                            for (key in data.keys) {
                                videoId = data[key]?.id
                                seet_type.setRightText(data[key]?.name)
                            }
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                        }
                    }).show()
            }
        })
        tv_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The upload proceeds only when checkBlank returns non-null; inside apply, this
                // refers to that result.
                val checkName = et_name.checkBlank("请输入视频名称")

                checkName?.apply {
                    showDialog()
                    val mediaType = MediaType.parse("multipart/form-data;charset=UTF-8")
                    val partLists = ArrayList<MultipartBody.Part>()
                    if (ng_minor.dataList.size > 0) {
                        for (i in 0 until ng_minor.dataList.size) {
                            var file: File? = null

                            // For transcoded items originUrl holds the savePath string, which is
                            // resolved back to a file path before being read.
                            val uri = Uri.parse(ng_minor.dataList[i].originUrl)
                            val path = FileUtils.getRealPathFromUri(_mContext, uri)
                            file = File(path)
                            // Each file becomes a multipart part under the form key "video", named
                            // after the file.
                            val body = RequestBody.create(mediaType, file)
                            //这里的key，需要跟后台确定
                            val part = MultipartBody.Part.createFormData(
                                "video",
                                file.name, body
                            )
                            partLists.add(part)
                        }
                    }
                    // Visibility is sent as "1" when rb_open is checked and "2" otherwise; if the
                    // grid is empty, partLists is empty too.
                    videoPresent.publishVideo(
                        videoId,
                        if (rb_open.isChecked) "1" else "2",
                        this,
                        partLists
                    )
                }

            }

        })
    }

    override fun <T> successAction(data: HttpData<T>, action: String) {
        if (200 == data?.code) {
            when (action) {
                "videoTypeList" -> {
                    if (data?.data is List<*>) {
                        // The cast is unchecked: the is-List test does not check element types.
                        listModel = data.data as ArrayList<VideoInfoModel>
                    }
                }
                "MyRxFFmpegSubscriber" -> {
                    if (data?.data !is String) return
                    val path = data.data as String
                    nineGridBeanList.add(
                        NineGridBean(
                            path,
                            path,
                            path
                        )
                    )
                    ng_minor?.dataList = nineGridBeanList
                }
                else -> {
                    // Any action other than the two named above is taken as a completed upload:
                    // the dialog is hidden, an Intent with actionType "上传视频" is posted on RxBus,
                    // and the screen closes.
                    hideDialog()
                    ToastUtils.showLong("视频上传成功")
                    RxBus.getDefault().post(Intent().putExtra("actionType","上传视频") )
                    finish()
                }
            }
        }
    }

    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
        hideDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the latest transcode so its result is not delivered after the activity is gone.
        myRxFFmpegSubscriber?.dispose()

    }

    override fun initData() {

    }
}
