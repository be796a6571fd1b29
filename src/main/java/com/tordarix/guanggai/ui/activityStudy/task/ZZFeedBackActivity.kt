/*
 * A screen that shows a task's details and, depending on the actionType extra, lets the user end
 * the task, add funds, or send feedback text with pictures and videos. initView builds the title,
 * the presenter, the nine-grid picker and the feedback list, then wires the two bottom buttons per
 * actionType; initData then requests the task details. Server replies come back through
 * successAction, keyed by action name: "taskDetail" fills the views, and the write actions toast
 * and close the screen. Picked images enter nineGridBeanList at once, while each video enters only
 * when a result tagged "MyRxFFmpegSubscriber" returns its compressed path, so the grid is built
 * across several callbacks.
 */
package com.tordarix.guanggai.ui.activityStudy.task

import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.hjq.base.BaseDialog
import com.hjq.base.HttpData
import com.hjq.base.MessageDialog
import com.hjq.base.MyActivity
import com.hjq.base.ninegridview.GlideImageLoader
import com.hjq.base.ninegridview.NineGirdImageContainer
import com.hjq.base.ninegridview.NineGridBean
import com.hjq.base.ninegridview.NineGridView
import com.hjq.base.utils.FileUtils
import com.hjq.base.utils.GlideEngine
import com.hjq.base.utils.checkBlank
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.yy.YYFeedBackAdapter
import com.tordarix.library_videoinformation.MyRxFFmpegSubscriber
import com.tordarix.mvp.iview.TaskModel
import com.tordarix.mvp.iview.TaskView
import com.tordarix.mvp.iview.VideoView
import com.tordarix.mvp.ipresent.TaskPresent
import com.tordarix.tasklibrary.view.TaskPickDialogFragment
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_to_be_task_details.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ZZFeedBackActivity : MyActivity(), TaskView, VideoView {

    override fun getLayoutId(): Int = R.layout.activity_to_be_task_details

    /**
     * Created in initView and null before it; every use goes through ?., so a call made earlier
     * does nothing.
     */
    var taskPresent: TaskPresent? = null

    /**
     * Backing list of the grid. It is cleared on each picker result and refilled with images, and
     * compressed videos are appended to it later in successAction.
     */
    val nineGridBeanList: MutableList<NineGridBean> = mutableListOf()

    /**
     * Last picker selection, passed back as selectionMedia so the picker reopens with these items
     * preselected.
     */
    var results: ArrayList<LocalMedia>? = null

    var mAdapter: YYFeedBackAdapter? = null

    override fun initView() {

        // The same value titles the screen and chooses the button wiring in the when at the end of
        // initView.
        val actionType = getString("actionType")
        setTitle(actionType)

        taskPresent = TaskPresent(this, mDisposable)

        ng_minor.setIcDeleteResId(R.drawable.serl_img_del)
        ng_minor.setIsEditMode(true)
        // Matches maxSelectNum(9) in the picker below, so a full selection fits the grid.
        ng_minor.setMaxNum(9)
        ng_minor.setImageLoader(GlideImageLoader())
        ng_minor.setIcAddMoreResId(R.drawable.ic_add_black)

        // Vertical scrolling is turned off here and nested scrolling on the view, so the list
        // never scrolls by itself.
        recyclerView.layoutManager = (object : LinearLayoutManager(this@ZZFeedBackActivity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        })
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.setHasFixedSize(true)

        mAdapter = YYFeedBackAdapter()
        recyclerView.adapter = mAdapter

        ng_minor.setOnItemClickListener(object : NineGridView.onItemClickListener {
            // remaining is not used: the picker always allows up to 9 items, of which at most one
            // is a video between 1 and 120 seconds, and it compresses images at quality 60 when
            // they exceed the minimum size of 80.
            override fun onNineGirdAddMoreClick(remaining: Int) {
                //跳转到照片选择

                PictureSelector.create(this@ZZFeedBackActivity)
                    .openGallery(PictureMimeType.ofAll())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .isUseCustomCamera(false)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .maxSelectNum(9)
                    .compress(true)
                    .maxVideoSelectNum(1)
                    .minVideoSelectNum(1)
                    .videoMaxSecond(120)
                    .videoMinSecond(1)
                    .minimumCompressSize(80)
                    .selectionMedia(results)
                    .compressQuality(60)
                    .recordVideoSecond(120)
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(data: MutableList<LocalMedia>?) {

                            // A cancelled or empty pick leaves both results and the grid as they
                            // were.
                            if (data.isNullOrEmpty()) return

                            results = data as ArrayList<LocalMedia>
                            // The grid is rebuilt from the whole new selection, so earlier entries
                            // are replaced rather than added to.
                            nineGridBeanList.clear()

                            var compressPath: String
                            var title: String

                            for (i in data.indices) {

                                // Only a mimeType containing "mp4" counts as video; any other
                                // type, including other video formats, takes the image branch.
                                if (data[i].mimeType.contains("mp4")) {

                                    // A video without a file name gets the current millisecond
                                    // time plus ".mp4" as its name.
                                    title = if (!TextUtils.isEmpty(data[i].fileName)) data[i].fileName else "${System.currentTimeMillis()}.mp4"

                                    // No separator is added after the prefix: for title clip.mp4
                                    // the output is <filesDir>/JChatDemoclip.mp4.
                                    compressPath = "${_mContext.filesDir.absolutePath}/JChatDemo$title"

                                    val myRxFFmpegSubscriber = MyRxFFmpegSubscriber(this@ZZFeedBackActivity, compressPath, this@ZZFeedBackActivity)

                                    // FFmpeg arguments: the input, a 1024k bitrate, 10 frames per
                                    // second, libx264 with the superfast preset, and then the
                                    // output path. From Android Q onward the input is the
                                    // androidQToPath copy instead of path.
                                    val builder = RxFFmpegCommandList()
                                    builder.append("-i")
                                    builder.append(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) data[i].androidQToPath else data[i].path)
                                    builder.append("-b")
                                    builder.append("1024k")
                                    builder.append("-r")
                                    builder.append("10")
                                    builder.append("-vcodec")
                                    builder.append("libx264")
                                    builder.append("-preset")
                                    builder.append("superfast")
                                    builder.append(compressPath)
                                    // The job runs on the io scheduler and reports on the main
                                    // thread, so the subscriber's results can update the grid
                                    // views directly.
                                    RxFFmpegInvoke.getInstance()
                                        .runCommandRxJava(builder.build())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(myRxFFmpegSubscriber)
                                } else {

                                    // A compressed image uses its compressPath for all three bean
                                    // fields; otherwise the original path fills them.
                                    if (data[i].isCompressed) {

                                        nineGridBeanList.add(NineGridBean(data[i].compressPath, data[i].compressPath, data[i].compressPath))
                                    } else {

                                        nineGridBeanList.add(NineGridBean(data[i].path, data[i].path, data[i].path))
                                    }
                                }
                            }

                            // At this point the grid holds only images; each video is added once
                            // its FFmpeg job reports back.
                            ng_minor?.setDataList(nineGridBeanList)
                        }

                        override fun onCancel() {
                        }
                    })
            }

            override fun onNineGirdItemDeleted(position: Int, gridBean: NineGridBean?, imageContainer: NineGirdImageContainer?) {

                // Drops the deleted item from results so the next picker session does not
                // preselect it. The grid lists the images first and the videos after them.
                results?.remove(results?.sortedBy { it.mimeType.contains("mp4") }?.getOrNull(position))
            }

            override fun onNineGirdItemClick(position: Int, gridbean: NineGridBean?, imageContainer: NineGirdImageContainer?) {
            }
        })

        when(actionType){

            "庄主发布-执行中" -> {

                // A running task the user published hides the feedback input, and the two buttons
                // become "end task" and "add fees".
                ll_feedBack.visibility = View.GONE
                tv_feedBackTips.visibility = View.GONE

                tv_feedBack.text = "结束任务"
                tv_fh.text = "补充费用"

                tv_feedBack.setOnClickListener {

                    //弹出结束提示
                    MessageDialog.Builder(_mContext)
                        .setMessage("任务结束后，任务押金及补充费用将自动转入庄主账户，请确认已收到任务产品后再结束任务")
                        .setConfirm(_mContext.getString(R.string.common_confirm))
                        .setCancel(_mContext.getString(R.string.common_cancel))
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?) {

                                // A success reply arrives as "completeTask", which toasts and
                                // closes the screen.
                                taskPresent?.completeTask(getString("id"))
                            }

                            override fun onCancel(dialog: BaseDialog?) {
                            }
                        })
                        .show()
                }

                tv_fh.setOnClickListener {
                }
            }

            "庄主执行-已完成","庄主发布-已完成" -> {

                // Completed tasks hide the input and the whole bottom bar, so no action is wired
                // for them.
                ll_feedBack.visibility = View.GONE
                tv_feedBackTips.visibility = View.GONE
                ll_bottom?.visibility = View.GONE
            }

            else -> {

                // Any other actionType gets the feedback form: text plus the grid's media.
                tv_feedBack.setOnClickListener {

                    val content = checkBlank(et_comment, "反馈内容不能为空")

                    val parts = mutableListOf<MultipartBody.Part>()
                    val mediaType = MediaType.parse("multipart/form-data;charset=UTF-8")

                    // A null result from checkBlank ends the click here, before any file is read
                    // or any request sent.
                    if (content == null) return@setOnClickListener

                    val fileList = arrayListOf<String>()

                    // An empty "videos" field is always added first, so the request carries that
                    // field even when no video was picked.
                    parts.add(MultipartBody.Part.createFormData("videos", ""))
                    ng_minor?.dataList?.forEach {

                        // A grid entry whose URL ends in "mp4" is sent as a file part resolved
                        // through its real path; every other entry goes into fileList as a path
                        // for the presenter.
                        if (it.originUrl.endsWith("mp4")) {

                            val file = File(FileUtils.getRealPathFromUri(_mContext, Uri.parse(it.originUrl)))
                            val requestFile = RequestBody.create(mediaType, file)

                            parts.add(MultipartBody.Part.createFormData("videos", file.name, requestFile))
                        } else fileList.add(it.originUrl)
                    }

                    // Sends the text, the task id, the image paths and the video parts; success
                    // arrives as "feedbackTask".
                    taskPresent?.feedbackTask(_mContext, content, getString("id"), fileList, parts)
                }

                tv_fh?.setOnClickListener {

                    val taskPickDialogFragment = TaskPickDialogFragment.newInstance()
                    // The dialog returns quantity and then unit price; pickTask takes them as amount
                    // and then stock.
                    taskPickDialogFragment.setOnclick { num, amount ->

                        taskPresent?.pickTask(getString("id"), amount, num)
                    }
                    taskPickDialogFragment.show(supportFragmentManager, "")
                }
            }
        }
    }

    override fun initData() {

        // The reply arrives in successAction as "taskDetail".
        taskPresent?.taskDetail(getString("id"))
    }

    override fun <T> successAction(data: HttpData<T>, action: String) {

        // Only code 200 reaches the action branches; any other code shows the server message and
        // the screen stays open.
        if (200 == data.code) {

            // The three write actions each toast and finish, returning to the previous screen.
            when (action) {

                "pickTask" -> {

                    toast("采收成功")
                    finish()
                }

                "completeTask" -> {

                    toast("任务结束")
                    finish()
                }

                "feedbackTask" -> {

                    toast("反馈成功")
                    finish()
                }

                "taskDetail" -> {

                    if (data.data is TaskModel) {

                        val taskModel: TaskModel = data.data

                        tv_taskName.text = taskModel.name
                        tv_taskDesc.text = taskModel.description
                        // feedbackCycle is the day count ("5", "10", "15" or "30"); any other value
                        // means any time. feedbackWay "1" means images and "2" means video; any
                        // other value means both.
                        tv_feedBack_info.text = "任务反馈周期：${ when (taskModel.feedbackCycle) {

                            "5" -> "5天"
                            "10" -> "10天"
                            "15" -> "15天"
                            "30" -> "30天"

                            else -> "任意时间"

                        }}\n任务反馈形式：${ when (taskModel.feedbackWay) {

                            "1" -> "图片"
                            "2" -> "视频"
                            else -> "图片和视频"
                        }}"

                        // Replaces the list's content with the task's earlier feedback entries.
                        mAdapter?.setNewData(taskModel.feedbacks)

                        // With payAmount 0 or less the actual deposit is shown as a fixed ￥0元; for
                        // example, price 50 and payAmount 0 display the formatted 50 as expected
                        // and 0 as actual.
                        tv_money.text = if (taskModel.payAmount > 0)
                            "预计支付押金：￥${getString(R.string.rmb_price_double, taskModel.price)}\n实际支付押金：￥${getString(R.string.rmb_price_double, taskModel.payAmount)}"
                        else "预计支付押金：￥${getString(R.string.rmb_price_double, taskModel.price)}\n实际支付押金：￥0元"
                    }
                }

                "MyRxFFmpegSubscriber" -> {

                    // data.data is the path of a finished FFmpeg output, which is appended to the
                    // grid.
                    if (data.data is String) {

                        val path: String = data.data
                        // The list is not cleared here, so each finished video is appended after
                        // the images already in the grid.
                        nineGridBeanList.add(NineGridBean(path, path, path))
                        ng_minor?.dataList = nineGridBeanList
                    }
                }
            }
        } else toast(data.message)
    }

    override fun failedAction(errMessage: String?, action: String) {

        // Failures of any action only toast the message; the screen stays open and nothing is
        // retried.
        toast(errMessage)
    }
}
