/*
 * Collects an event's details and pictures and submits them as one multipart publish request.
 * initView sets up the nine-grid picture view and the click listeners. initData wires the grid so
 * that adding opens a multi-select gallery and deleting trims the selection. The picked media are
 * kept in results, in the same order as the grid's dataList, and are passed back to the gallery as
 * its preselection. Tapping tv_ok validates the fields, turns each grid item into a "pictures"
 * file part, and hands the parts and a parameter map to ActivityPresent; the outcome comes back
 * through successAction or failedAction.
 */
package com.tordarix.activitieslibrary.zz

import android.content.pm.ActivityInfo
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.dialog.DateDialog
import com.hjq.base.ninegridview.GlideImageLoader
import com.hjq.base.ninegridview.NineGirdImageContainer
import com.hjq.base.ninegridview.NineGridBean
import com.hjq.base.ninegridview.NineGridView
import com.hjq.base.utils.DateTimeUtils
import com.hjq.base.utils.FileUtils
import com.hjq.base.utils.checkBlank
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.hjq.base.utils.GlideEngine
import com.tordarix.activitieslibrary.R
import com.tordarix.mvp.ipresent.ActivityPresent
import com.tordarix.mvp.iview.ActivityView
import java.io.File
import kotlinx.android.synthetic.main.activity_launch_new_events.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 发布新活动
 */
class ZZPublishActivity2Activity : MyActivity(),
    ActivityView, View.OnClickListener {
     var IsStay = 0

    /**
     * Media picked in the gallery, kept in the same order as the grid items. It is passed back as
     * the preselection each time the gallery opens, and an entry is removed by position when a
     * grid item is deleted.
     */
    var results: ArrayList<LocalMedia>? = null
    var listImag: MutableList<String> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_launch_new_events
    }

    /**
     * results is set to an empty list here so that the size check in onClick compares a real list:
     * with null, results?.size == 0 would be false and the empty check would be skipped.
     */
    override fun initView() {
         results = ArrayList()
        setTitle("发布新活动")
        ng_minor?.setIcDeleteResId(R.drawable.serl_img_del)
        ng_minor!!.setIsEditMode(true)
        // The grid holds at most nine pictures, the same as maxSelectNum(9) in the gallery, so a
        // single gallery pick can fill it.
        ng_minor!!.setMaxNum(9)
        ng_minor!!.setImageLoader(GlideImageLoader())

        // All three views share this activity as their listener, and onClick tells them apart by
        // view id.
        val views = arrayOf<TextView>(tv_start_time, tv_end_time, tv_ok)
        for (view in views) {
            view.setOnClickListener(this)
        }
    }

    override fun initData() {
        ng_minor!!.setOnItemClickListener(object : NineGridView.onItemClickListener {

            // Opens an image-only gallery with the current results preselected, so the user edits
            // the whole selection rather than adding to it; the returned list replaces the
            // previous one.
            override fun onNineGirdAddMoreClick(cha: Int) {
                PictureSelector.create(this@ZZPublishActivity2Activity)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .theme(R.style.picture_WeChat_style)
                    .isWeChatStyle(true)
                    .isUseCustomCamera(false)
                    .isWithVideoImage(false)
                    .maxSelectNum(9)// 最大图片选择数量
                    .maxVideoSelectNum(1) // 视频最大选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 横屏 or 竖屏
                    .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                    .previewImage(true)// 是否可预览图片
                    .previewVideo(true)// 是否可预览视频
                    .isCamera(false)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .enableCrop(false)    //是否裁剪
                    .compress(true) // 是否压缩 true or false
                    .compressQuality(80)// 图片压缩后输出质量 0~ 100
                    .synOrAsy(true)//同步true或异步false 压缩
                    .selectionMedia(results)// 传入已选图片
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: List<LocalMedia>) {
                            // The returned list becomes the whole new selection, and the grid is
                            // rebuilt from it below, so the two stay aligned index by index.
                            results = result as ArrayList<LocalMedia>
                            val mList = mutableListOf<NineGridBean>()
                            // Each picked item becomes one NineGridBean whose first two arguments
                            // are both its local path and whose third is its parent folder name.
                            for (i in 0 until result.size) {
                                mList.add(
                                    NineGridBean(
                                        result[i].path,
                                        result[i].path,
                                        result[i].parentFolderName
                                    )
                                )
                            }
                            // Assigning dataList replaces every grid item at once; on submit,
                            // onClick reads originUrl from these beans to build the upload parts.
                            ng_minor.dataList = mList

                        }

                        override fun onCancel() {
                            // Cancelling leaves both results and the grid unchanged.
                            Log.i("", "PictureSelector Cancel")
                        }
                    })
            }

            override fun onNineGirdItemClick        (
                position: Int,
                gridBean: NineGridBean,
                imageContainer: NineGirdImageContainer
            ) {

            }

            override fun onNineGirdItemDeleted(
                position: Int,
                gridBean: NineGridBean,
                imageContainer: NineGirdImageContainer
            ) {
                // Removes the same index from results so that the next gallery opening preselects
                // only the pictures still in the grid; this relies on the grid order matching
                // results.
                results?.removeAt(position)
            }
        })

    }

    override fun onClick(view: View) {

        when (view.id) {
            R.id.tv_start_time -> {
                //时间选择对话框
                DateDialog.Builder(this@ZZPublishActivity2Activity)
                    .setTitle(getString(R.string.date_title))
                    // 确定按钮文本
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(object :
                        DateDialog.OnListener {
                        override fun onSelected(
                            dialog: BaseDialog,
                            year: Int,
                            month: Int,
                            day: Int
                        ) {
                            // Month is padded to two digits but day is inserted as given: month 3
                            // with day 7 gives year-03-7 00:00:00, while month 11 stays 11. The
                            // time part is always midnight.
                            tv_start_time!!.text = String.format(
                                "%s-%s-%s 00:00:00",
                                year,
                                if (month < 10) "0$month" else month,
                                day
                            )
                        }

                        override fun onCancel(dialog: BaseDialog) {
                            toast("取消了")
                        }
                    })
                    .show()
            }
            R.id.tv_end_time -> {
                //时间选择对话框
                DateDialog.Builder(this@ZZPublishActivity2Activity)
                    .setTitle(getString(R.string.date_title))
                    // 确定按钮文本
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(object :
                        DateDialog.OnListener {
                        override fun onSelected(
                            dialog: BaseDialog,
                            year: Int,
                            month: Int,
                            day: Int
                        ) {
                            // Same formatting as the start-time picker, but it writes into
                            // tv_end_time; on submit this text is read back and converted with
                            // dealDateFormatReverse2X.
                            tv_end_time!!.text = String.format(
                                "%s-%s-%s 00:00:00",
                                year,
                                if (month < 10) "0$month" else month,
                                day
                            )
                        }

                        override fun onCancel(dialog: BaseDialog) {
                            toast("取消了")
                        }
                    })
                    .show()
            }
            R.id.tv_ok -> {

                // An empty selection stops here, and returning the toast call ends the handler.
                // After this, a blank participant count falls back to "3", and each checkBlank
                // call that yields null returns at once, so fields after the first failing one are
                // not checked.
                if (results?.size == 0)
                    return toast("请选择图片")

                //人数控制
                val et_num = if (et_num.text.toString().isNotBlank()) et_num.text.toString() else "3"
                //活动名称
                val et_name = et_name.checkBlank("请输入活动名称") ?: return
                //活动描述
                val et_comment = et_comment.checkBlank("请输入活动描述") ?: return
                //报名开始时间
                val tv_start_time = tv_start_time.checkBlank("请选择报名开始时间") ?: return
                //报名结束时间
                val tv_end_time = tv_end_time.checkBlank("请选择报名结束时间") ?: return
                //上限人数
                val et_max_num = et_max_num.checkBlank("上限人数") ?: return
                //请输入费用说明
                val et_remarks = et_remarks.checkBlank("请输入费用说明") ?: return
                //请输入个人费用
                val et_stay_money2 = et_stay_money2.checkBlank("请输入个人费用") ?: return
                // This one media type is reused for the body of every picture part.
                val type=MediaType.parse("multipart/form-data;charset=UTF-8")
                var partLists = arrayListOf<MultipartBody.Part>()
                var listImgUrls =ArrayList<String>()
                // Each grid item becomes one part named pictures; when the grid is empty,
                // partLists goes out empty.
                if (ng_minor.dataList.size >0){
                    for (i in 0 until ng_minor.dataList.size) {
                        // When getString("id") returns a non-empty value, each grid item's
                        // originUrl is also collected as a string; every item still goes out as a
                        // "pictures" part below.
                        if (!TextUtils.isEmpty(getString("id"))){
                            listImgUrls.add(ng_minor.dataList[i].originUrl)
                        }
                        // originUrl holds the picker's path, which is parsed as a Uri and resolved
                        // to a filesystem path so that File can point at the actual image.
                        val basePath = FileUtils.getRealPathFromUri(_mContext, Uri.parse(ng_minor.dataList[i].originUrl))
                        val file = File(basePath)
                        // The part's filename is taken from the resolved file's name, not from the
                        // grid bean.
                        val body = RequestBody.create(type, file)
                        partLists.add(
                            MultipartBody.Part.createFormData(
                                "pictures",
                                file.name,
                                body
                            )
                        )

                    }
                }

                //请求参数
                val params = mutableMapOf<String, Any>(
                    "name" to et_name,
                    "description" to et_comment,
                    "beginAt" to DateTimeUtils.dealDateFormatReverse2X(tv_start_time),
                    "endAt" to DateTimeUtils.dealDateFormatReverse2X(tv_end_time),
                    "peopleCount" to et_num,
                    "peopleCountLimit" to et_max_num,
                    "remarks" to et_remarks,
                    "planAmount" to et_stay_money2
                )

                // The progress dialog shown here is hidden again in both successAction and
                // failedAction.
                showDialog()
                // ActivityPresent gets this activity as its ActivityView together with
                // mDisposable; params go as form fields next to the picture parts.
                ActivityPresent(this@ZZPublishActivity2Activity,mDisposable)
                    .zzPublishActivity(params,partLists)
                listImag.clear()

            }
        }

    }

    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        hideDialog()
        // Only a response code of 200 counts as published and closes the screen; any other code
        // shows a failure toast and keeps the form and its input in place.
        if (200 == data.code) {
            toast("活动发布成功")
            finish()
        } else {
            toast("活动发布失败")
        }
    }

    /**
     * Only the dialog is dismissed; errMessage is not shown, so the form stays as it was.
     */
    override fun failedAction(errMessage: String?, action: String) {
        hideDialog()
    }

}
