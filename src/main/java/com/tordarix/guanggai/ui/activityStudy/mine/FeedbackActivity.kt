/*
 * Collects a titled feedback message plus up to nine picked images or videos and uploads them as
 * one multipart request. The grid ng_minor is the shared state: the picker callback fills it with
 * local paths, and the submit handler reads each bean's originUrl back, resolves it to a File and
 * wraps it as a "pictures" part. The text fields travel in a separate string map, the request is
 * tracked in mDisposable, and only a response code of 200 closes the screen.
 */
package com.tordarix.guanggai.ui.activityStudy.mine

import android.net.Uri

import androidx.collection.ArrayMap

import com.hjq.base.ApiServices
import com.hjq.base.MyActivity
import com.hjq.base.ninegridview.GlideImageLoader
import com.hjq.base.ninegridview.NineGirdImageContainer
import com.hjq.base.ninegridview.NineGridBean
import com.hjq.base.ninegridview.NineGridView
import com.hjq.base.utils.GlideEngine
import com.hjq.base.utils.checkBlank
import com.hjq.base.utils.rxKotlin
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.tordarix.guanggai.R
import com.tordarix.guanggai.chat.utils.photovideo.takevideo.utils.FileUtils
import com.tordarix.mvp.iview.OtherServiceApi

import java.io.File

import kotlinx.android.synthetic.main.activity_shop_feedback.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FeedbackActivity : MyActivity() {
    override fun getLayoutId(): Int = R.layout.activity_shop_feedback

    override fun initView() {
        setTitle("意见反馈")

        ng_minor?.setIcDeleteResId(R.drawable.serl_img_del)

        // 设置为编辑模式
        ng_minor.setIsEditMode(true)
        // 最大显示数
        ng_minor.setMaxNum(9)
        // 设置图片加载器
        ng_minor.setImageLoader(GlideImageLoader())

        ng_minor?.setOnItemClickListener(
            object : NineGridView.onItemClickListener{
                // Opens the gallery for images and videos together, allowing up to nine picks to
                // match the grid's maximum. Compression is on, so a picked image may come back
                // with a compressed copy.
                override fun onNineGirdAddMoreClick(cha: Int) {
                    PictureSelector.create(this@FeedbackActivity)
                        .openGallery(PictureMimeType.ofAll())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .isUseCustomCamera(false)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .maxSelectNum(9)
                        .compress(true)
                        .minimumCompressSize(80)
                        .compressQuality(60)
                        .recordVideoSecond(120)
                        .videoQuality(0)
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            // An empty result leaves the grid unchanged. Otherwise each LocalMedia
                            // becomes one NineGridBean whose three URL fields all hold the same
                            // path, in the picker's order.
                            override fun onResult(result: List<LocalMedia>) {
                                // 结果回调
                                if (result.isNotEmpty()) { // 判断是否选中图片
                                    val datas = ArrayList<NineGridBean>()
                                    for (index in 0 until result.size) {
                                        // A compressed item contributes compressPath, so the
                                        // smaller file is the one later uploaded. Any other item
                                        // contributes its original path.
                                        if (result[index].isCompressed){
                                            datas.add(
                                                NineGridBean(
                                                    result[index].compressPath,
                                                    result[index].compressPath,
                                                    result[index].compressPath
                                                )
                                            )
                                        }else{
                                            datas.add(
                                                NineGridBean(
                                                    result[index].path,
                                                    result[index].path,
                                                    result[index].path
                                                )
                                            )
                                        }
                                    }

                                    // The submit handler reads this list back, so the paths stored
                                    // here decide which files are sent.
                                    ng_minor?.setDataList(datas) // 添加图片数据
                                }
                            }

                            override fun onCancel() {}
                        })
                }

                override fun onNineGirdItemClick(position: Int, gridBean: NineGridBean?, imageContainer: NineGirdImageContainer?) {

                }

                override fun onNineGirdItemDeleted(position: Int, gridBean: NineGridBean?, imageContainer: NineGirdImageContainer?) {

                }

            }
        )

        tv_update.setOnClickListener {
            // If checkBlank gives null for either field, the handler returns before showing the
            // dialog or building the request. Nothing is sent until both title and content pass.
            val title = et_title?.checkBlank("请输入标题") ?: return@setOnClickListener
            val content = et_content?.checkBlank("请输入反馈内容") ?: return@setOnClickListener

            showSubmitDialog()
            // The title is sent under the key name and the body under content.
            val map: ArrayMap<String, String> = ArrayMap()
            map["name"] = title
            map["content"] = content

            val parts = arrayListOf<MultipartBody.Part>()
            // 封装要传递的图片数据
            val mediaType = MediaType.parse("multipart/form-data;charset=UTF-8")

            // Each grid entry becomes one "pictures" part named after its file. With no entries, a
            // single empty "pictures" field is sent instead, so the request still carries that
            // key.
            if (ng_minor.dataList!=null&&ng_minor.dataList.size>0){
                for (index in 0 until ng_minor.dataList.size) {
                    // The stored path is parsed as a Uri and turned into a filesystem path by
                    // FileUtils before the File is built.
                    val file: File = File(
                        FileUtils.getRealPathFromUri(
                            _mContext,
                            Uri.parse(ng_minor.dataList[index].originUrl)
                        )
                    )
                    // Every file is declared with the same multipart/form-data type, whatever kind
                    // of media it is.
                    val requestFileBody = RequestBody.create(mediaType, file)
                    parts.add(
                        MultipartBody.Part.createFormData(
                            "pictures",
                            file.name,
                            requestFileBody
                        )
                    )
                }
            }else{
                parts.add(
                    MultipartBody.Part.createFormData(
                        "pictures",
                        ""
                    )
                )
            }

            // Both callbacks hide the submit dialog first. On success, only code 200 shows a toast
            // and finishes; any other code leaves the form open. An error toasts its message.
            mDisposable.add(
                ApiServices.getInstance().create(OtherServiceApi::class.java).feedback(map,parts).rxKotlin({
                    hideDialog()
                    if(200 == it.code){
                        toast("反馈成功")

                        finish()
                    }
                },{
                    hideDialog()
                    toast(it?.message)
                })
            )
        }
    }

    override fun initData() {
    }
}
