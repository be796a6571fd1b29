/*
 * Drives a form for creating or editing a product: an "id" extra selects edit mode, which changes
 * the title, loads the stored product and switches the commit from uploading local image files to
 * sending image URLs. initView fills the fixed delivery-time labels and wires the clicks, initNine
 * sets up a one-image main grid and a nine-item secondary grid with their pickers, and initData
 * builds the presenter, loads the category names and then the product detail into the fields. The
 * positions picked in the two dialogs are kept in timeType and categoryType and are sent with the
 * form. The presenter answers through successAction or failedAction, and both close the loading
 * dialog shown at commit.
 */
package com.tordarix.guanggai.ui.activityStudy.task

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.collection.ArrayMap

import com.hjq.bar.TitleBar
import com.hjq.base.ApiServices
import com.hjq.base.BaseDialog
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.SelectDialog
import com.hjq.base.ninegridview.GlideImageLoader
import com.hjq.base.ninegridview.NineGirdImageContainer
import com.hjq.base.ninegridview.NineGridBean
import com.hjq.base.ninegridview.NineGridView
import com.hjq.base.utils.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.tordarix.guanggai.R
import com.tordarix.guanggai.chat.utils.photovideo.takevideo.utils.FileUtils
import com.tordarix.mvp.ipresent.ProductPresent
import com.tordarix.mvp.iview.ProductServiceApi
import com.tordarix.mvp.iview.ProductTypeModel
import com.tordarix.mvp.iview.ProductView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Implements ProductView so that the presenter built in initData can call back with each result,
 * tagged by an action name.
 */
class AddShopActivity : MyActivity(), ProductView {
    /**
     * Must be set by initData before any commit, because the commit path dereferences it with !!.
     */
    var present: ProductPresent? = null
    /**
     * Category names in server order, refilled by initData. A position picked from it becomes
     * categoryType, and the category dialog opens only once the list has entries.
     */
    var listTypeString: MutableList<String>? = ArrayList()
    /**
     * Fixed delivery-time labels added in initView. Their positions, 0 to 3, are the only values
     * timeType takes from the dialog.
     */
    var listTimeType: MutableList<String> = ArrayList()
    /**
     * Zero-based position in listTimeType, set by the time dialog or by initData as delivery minus
     * 1. For example, delivery 2 gives 1, the second label.
     */
    var timeType = 0
    /**
     * Zero-based position in listTypeString, set by the category dialog or by initData as typeId
     * minus 1, and passed to the presenter unchanged.
     */
    var categoryType = 0
    /**
     * Only code 200 closes the screen, with result code 101 for the caller. The two branches
     * differ only in the toast, and "editProduct" marks the edit call. Any other code just hides
     * the loading dialog and leaves the form open.
     */
    override fun <T> successAction(data: HttpData<T>, action: String) {
        hideDialog()
        if (200 == data.code) {
            when (action) {
                "editProduct" -> {
                    toast("商品修改成功")
                    setResult(101)
                    finish()
                }
                else -> {
                    hideDialog()
                    toast("商品添加成功")
                    setResult(101)
                    finish()
                }
            }
        }
    }

    /**
     * Shows the presenter's error text and hides the loading dialog. The form and the picked
     * images stay in place, so the user can submit again.
     */
    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
        hideDialog()
    }

    /**
     * The title bar's back icon closes the screen without setting a result, so the caller sees no
     * 101.
     */
    override fun onLeftClick(view: View) {
        super.onLeftClick(view)
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_shop
    }

    /**
     * Prepares the form: the labels for the time dialog, an empty results list, a title chosen by
     * whether an "id" extra is present, and click handling for the two chooser rows and the commit
     * button.
     */
    override fun initView() {
        setLeftIcon(R.drawable.ic_back_black)
        listTimeType.add("三天内")
        listTimeType.add("一周内")
        listTimeType.add("半月内")
        listTimeType.add("尽快")
        // Starts with no preselected secondary media. initData adds the loaded product's pictures
        // when it fills the form.
        results.clear()
        val titleBar = findViewById<TitleBar>(R.id.titleBarView)
        // An empty or missing "id" means a new product, and any other value means editing that
        // product.
        titleBar!!.title =
            if (TextUtils.isEmpty(getString("id"))) "新增商品" else "编辑商品"
        setOnClickListener(R.id.ll_shop_time, R.id.ll_shop_type, R.id.btn_shop_commit)
        initNine()
    }

    /**
     * LocalMedia entries that mirror the ng_minor grid. The picker receives them as its
     * preselection, so earlier picks stay checked when it opens again.
     */
    var results: MutableList<LocalMedia> = ArrayList()
    /**
     * Both grids are editable, use four columns and show the same delete icon. ng_main holds at
     * most 1 image and ng_minor at most 9, the same limits as the pickers they open.
     */
    fun initNine() {
        findViewById<NineGridView>(R.id.ng_main)!!.setIcDeleteResId(R.drawable.serl_img_del)
        findViewById<NineGridView>(R.id.ng_minor)!!.setIcDeleteResId(R.drawable.serl_img_del)
        findViewById<NineGridView>(R.id.ng_main)!!.setColumnCount(4)
        findViewById<NineGridView>(R.id.ng_minor)!!.setColumnCount(4)
        findViewById<NineGridView>(R.id.ng_main)!!.setIsEditMode(true)
        findViewById<NineGridView>(R.id.ng_minor)!!.setIsEditMode(true)
        findViewById<NineGridView>(R.id.ng_main)!!.setMaxNum(1)
        findViewById<NineGridView>(R.id.ng_minor)!!.setMaxNum(9)
        findViewById<NineGridView>(R.id.ng_main)!!.setImageLoader(GlideImageLoader())
        findViewById<NineGridView>(R.id.ng_minor)!!.setImageLoader(GlideImageLoader())
        findViewById<NineGridView>(R.id.ng_minor)!!
            .setOnItemClickListener(object :
                NineGridView.onItemClickListener {
                // Opens a multi-select picker for any media type, with the camera offered and a
                // cap of 9 in total. remaining is not used, because preselecting results already
                // counts the earlier picks against that cap.
                override fun onNineGirdAddMoreClick(remaining: Int) {
                    PictureSelector.create(this@AddShopActivity)
                        .openGallery(PictureMimeType.ofAll()) // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .isCamera(true) // 是否显示拍照
                        .loadImageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎
                        .isUseCustomCamera(false) // 是否使用自定义相机
                        .selectionMode(PictureConfig.MULTIPLE)
                        .maxSelectNum(9)
                        .compress(true)
                        .minimumCompressSize(80)
                        .compressQuality(60)
                        .selectionMedia(results)
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(data: MutableList<LocalMedia>) {
                                // An empty result leaves both results and the grid as they were.
                                if (!data.isEmpty()) {
                                    // The picker returns the preselected picks with the new ones, so
                                    // this result replaces results, as setDataList below replaces the
                                    // grid.
                                    results = ArrayList(data)
                                    val list: MutableList<NineGridBean> = ArrayList<NineGridBean>()
                                    for (i in data.indices) {
                                        // Uses the compressed copy when the picker made one and
                                        // the original path otherwise. The same string fills all
                                        // three NineGridBean fields.
                                        if (data[i].isCompressed) {
                                            list.add(
                                                NineGridBean(
                                                    data[i].compressPath,
                                                    data[i].compressPath,
                                                    data[i].compressPath
                                                )
                                            )
                                        } else {
                                            list.add(
                                                NineGridBean(
                                                    data[i].path,
                                                    data[i].path,
                                                    data[i].path
                                                )
                                            )
                                        }
                                    }
                                    // The grid is rebuilt from this result alone, so a result of 3
                                    // items shows exactly those 3.
                                    findViewById<NineGridView>(R.id.ng_minor)!!.setDataList(list)
                                }
                            }

                            // Cancelling keeps the current grid and results.
                            override fun onCancel() {}
                        })
                }

                override fun onNineGirdItemDeleted(
                    position: Int,
                    nineGridBean: NineGridBean?,
                    nineGirdImageContainer: NineGirdImageContainer?
                ) {
                    // results mirrors the ng_minor grid entry for entry, so removing the same
                    // position keeps both in step. The picker is reopened with
                    // selectionMedia(results), so only surviving entries show as preselected.
                    results.removeAt(position)
                }

                override fun onNineGirdItemClick(
                    position: Int,
                    nineGridBean: NineGridBean?,
                    nineGirdImageContainer: NineGirdImageContainer?
                ) {
                }
            })
        findViewById<NineGridView>(R.id.ng_main)!!
            .setOnItemClickListener(object :
                NineGridView.onItemClickListener {
                // Single-select picker for images only, with no preselection. Each pick comes back
                // alone and replaces the main image.
                override fun onNineGirdAddMoreClick(remaining: Int) {
                    PictureSelector.create(this@AddShopActivity)
                        .openGallery(PictureMimeType.ofImage()) // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .loadImageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎
                        .isUseCustomCamera(false) // 是否使用自定义相机
                        .selectionMode(PictureConfig.SINGLE)
                        .compress(true)
                        .minimumCompressSize(80)
                        .compressQuality(60)
                        .forResult(object : OnResultCallbackListener<LocalMedia?> {
                            override fun onResult(data: MutableList<LocalMedia?>?) {
                                if (!data!!.isEmpty()) {
                                    val list: MutableList<NineGridBean> = ArrayList<NineGridBean>()
                                    for (i in data.indices) {
                                        list.add(
                                            NineGridBean(
                                                data[i]!!.compressPath,
                                                data[i]!!.compressPath,
                                                data[i]!!.compressPath
                                            )
                                        )
                                    }
                                    // setDataList replaces the grid contents, so the grid never
                                    // holds more than the one new pick.
                                    findViewById<NineGridView>(R.id.ng_main)!!.setDataList(list)
                                }
                            }

                            override fun onCancel() {}
                        })
                }

                override fun onNineGirdItemClick(
                    position: Int,
                    nineGridBean: NineGridBean?,
                    nineGirdImageContainer: NineGirdImageContainer?
                ) {
                }

                // No list mirrors ng_main, so deleting its image needs nothing done here.
                override fun onNineGirdItemDeleted(
                    position: Int,
                    nineGridBean: NineGridBean?,
                    nineGirdImageContainer: NineGirdImageContainer?
                ) {
                }
            })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ll_shop_time -> {
                // Single-select dialog that opens with the current timeType checked.
                SelectDialog.Builder(this)
                    .setTitle("可发货时间")
                    .setList(listTimeType)
                    .setSingleSelect()
                    .setSelect(timeType)
                    .setListener(object :
                        SelectDialog.OnListener<String?> {
                        override fun onSelected(dialog: BaseDialog, data: HashMap<Int, String?>) {
                            // The map holds the picked position and its label. The loop stores
                            // that position and shows the label, so picking the third item sets
                            // timeType to 2 and shows "半月内".
                            for (index in data.keys) {
                                timeType = index

                                findViewById<TextView>(R.id.tv_shop_time)!!
                                    .text = data[index]
                            }
                        }

                        override fun onCancel(dialog: BaseDialog) {}
                    })
                    .show()
            }
            R.id.ll_shop_type -> {
                // Until initData has filled listTypeString, tapping this row does nothing.
                if (listTypeString != null && listTypeString!!.size > 0) {
                    SelectDialog.Builder(this)
                        .setTitle("请选择商品分类")
                        .setList(listTypeString)
                        .setSingleSelect()
                        .setSelect(categoryType)
                        .setListener(object :
                            SelectDialog.OnListener<String?> {
                            // Same as the time dialog: the picked position becomes categoryType
                            // and its name is shown in tv_shop_type.
                            override fun onSelected(dialog: BaseDialog, data: HashMap<Int, String?>) {
                                for (index in data.keys) {
                                    categoryType = index
                                    findViewById<TextView>(R.id.tv_shop_type)!!
                                        .text = data[index]
                                }
                            }

                            override fun onCancel(dialog: BaseDialog) {}
                        })
                        .show()
                }
            }
            R.id.btn_shop_commit -> {
                // The checks run in form order and stop at the first empty field, so only that
                // field's toast appears. trim { it <= ' ' } strips spaces and control characters
                // at both ends first, so input that is only spaces counts as empty.
                if (findViewById<EditText>(R.id.et_shop_name)?.text.toString().trim { it <= ' ' }.isEmpty()) {
                    toast("请填写产品名称")
                    return
                }
                if (findViewById<EditText>(R.id.et_shop_money)!!.text.toString().trim { it <= ' ' }.isEmpty()) {
                    toast("请填写产品单价")
                    return
                }
                // Only emptiness is checked here. The calls below convert this text with toInt(),
                // which throws NumberFormatException for text such as "12a" or numbers outside the
                // Int range.
                if (findViewById<EditText>(R.id.et_shop_num)!!.text.toString().trim { it <= ' ' }.isEmpty()) {
                    toast("请填写产品库存")
                    return
                }
                // These two text views are filled only by the dialogs or by initData, so this
                // check confirms that a choice was made.
                if (findViewById<TextView>(R.id.tv_shop_time)!!.text.toString().trim { it <= ' ' }.isEmpty()) {
                    toast("请选择发货时间")
                    return
                }
                if (findViewById<TextView>(R.id.tv_shop_type)!!.text.toString().trim { it <= ' ' }.isEmpty()) {
                    toast("请选择产品分类")
                    return
                }
                if (findViewById<EditText>(R.id.et_shop_comment)!!.text.toString().trim { it <= ' ' }.isEmpty()) {
                    toast("请填写产品描述")
                    return
                }
                // The loading dialog stays up until successAction or failedAction hides it.
                showDialog()
                // One multipart content type is shared by every file part built below.
                val contentType = MediaType.parse("multipart/form-data;charset=UTF-8")
                val mainPictureParts: ArrayList<MultipartBody.Part> = ArrayList<MultipartBody.Part>()
                val mainPictureUrls: ArrayList<String> = ArrayList()
                // In edit mode the main grid's entries go back as the URLs they hold. In add mode
                // each originUrl is parsed as a Uri, resolved to a file path and attached as a
                // file part named "mainPictures".
                if (findViewById<NineGridView>(R.id.ng_main)!!.dataList.size > 0) {
                    for (i in 0 until findViewById<NineGridView>(R.id.ng_main)!!.dataList.size) {
                        if (!TextUtils.isEmpty(getString("id"))) {
                            mainPictureUrls.add(findViewById<NineGridView>(R.id.ng_main)!!.dataList[i].originUrl)
                        } else {
                            // getRealPathFromUri turns the picker's string into a filesystem path.
                            // OkHttp reads that file when the request body is written, not here.
                            val picture1Path = FileUtils.getRealPathFromUri(
                                _mContext,
                                Uri.parse(findViewById<NineGridView>(R.id.ng_main)!!.dataList[i].originUrl)
                            )
                            val picture1: File = File(picture1Path)
                            val fileBody = RequestBody.create(contentType, picture1)
                            val picture1BodyPart: MultipartBody.Part =
                                MultipartBody.Part.createFormData(
                                    "mainPictures",
                                    picture1.getName(),
                                    fileBody
                                )
                            mainPictureParts.add(picture1BodyPart)
                        }
                    }
                }
                // The secondary grid follows the same scheme, producing up to 9 URLs or up to 9
                // file parts named "pictures".
                val pictureParts: ArrayList<MultipartBody.Part> = ArrayList<MultipartBody.Part>()
                val pictureUrls: ArrayList<String> = ArrayList()
                if (findViewById<NineGridView>(R.id.ng_minor)!!.dataList.size > 0) {
                    for (j in 0 until findViewById<NineGridView>(R.id.ng_minor)!!.dataList.size) {
                        if (!TextUtils.isEmpty(getString("id"))) {
                            pictureUrls.add(findViewById<NineGridView>(R.id.ng_minor)!!.dataList[j].originUrl)
                        } else {
                            val picture2Path = FileUtils.getRealPathFromUri(
                                _mContext,
                                Uri.parse(findViewById<NineGridView>(R.id.ng_minor)!!.dataList[j].originUrl)
                            )
                            val picture2: File = File(picture2Path)
                            val fileBody = RequestBody.create(contentType, picture2)
                            val picture2BodyPart: MultipartBody.Part =
                                MultipartBody.Part.createFormData(
                                    "pictures",
                                    picture2.getName(),
                                    fileBody
                                )
                            pictureParts.add(picture2BodyPart)
                        }
                    }
                }
                // The same id test picks editProduct, which takes the id and the URL lists, or
                // addProduct, which takes the multipart lists. The lists for the other mode stay
                // empty.
                if (!TextUtils.isEmpty(getString("id"))) {
                    present!!.editProduct(
                        getString("id"),
                        timeType,
                        categoryType,
                        findViewById<EditText>(R.id.et_shop_money)!!.text.toString(),
                        findViewById<EditText>(R.id.et_shop_name)!!.text.toString(),
                        findViewById<EditText>(R.id.et_shop_num)!!.text.toString().toInt(),
                        findViewById<EditText>(R.id.et_shop_comment)!!.text.toString(),
                        mainPictureUrls,
                        pictureUrls
                    )
                } else
                    present!!.addProduct(
                        timeType,
                        categoryType,
                        findViewById<EditText>(R.id.et_shop_money)!!.text.toString(),
                        findViewById<EditText>(R.id.et_shop_name)!!.text.toString(),
                        findViewById<EditText>(R.id.et_shop_num)!!.text.toString().toInt(),
                        findViewById<EditText>(R.id.et_shop_comment)!!.text.toString(),
                        mainPictureParts,
                        pictureParts
                    )
            }
        }
    }

    /**
     * Builds the presenter on the shared mDisposable, then chains two requests: the category list,
     * then the product detail for the "id" extra. Both run on the io scheduler, and the detail
     * result is applied to the views on the main thread.
     */
    override fun initData() {
        present = ProductPresent(this,mDisposable)
        mDisposable.add(
            ApiServices.getInstance()
                .create(ProductServiceApi::class.java)
                .getProductType()
                .flatMap {
                    // The category names are stored inside flatMap, before the detail request
                    // starts. So listTypeString is already filled when the detail handler below
                    // looks up a name by position.
                    it.data.let { types ->
                        listTypeString!!.clear()
                        for (i in 0 until types.size) {
                            listTypeString?.add(types[i].name)
                        }
                        val queryMap =
                            ArrayMap<String, String>()

                        // The "id" extra is the only query parameter of the detail request.
                        queryMap["id"] = getString("id")
                        return@flatMap ApiServices.getInstance()
                            .create(ProductServiceApi::class.java)
                            .goodsDetail(queryMap)

                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( { data: HttpData<ProductTypeModel> ->
                    findViewById<EditText>(R.id.et_shop_name)?.setText(data!!.data!!.name)
                    findViewById<EditText>(R.id.et_shop_comment)!!
                        .setText(data.data!!.description)
                    findViewById<EditText>(R.id.et_shop_money)!!.setText(data.data!!.price)
                    findViewById<EditText>(R.id.et_shop_num)!!
                        .setText(java.lang.String.valueOf(data.data!!.stock))
                    val list: MutableList<NineGridBean?> = ArrayList<NineGridBean?>()
                    // Only the first main picture is shown, which matches ng_main's limit of 1.
                    if (!data.data!!.mainPictures.isEmpty()) {
                        list.add(
                            NineGridBean(
                                data.data!!.mainPictures[0].picUrl,
                                data.data!!.mainPictures[0].picUrl,
                                data.data!!.mainPictures[0].picUrl
                            )
                        )
                        findViewById<NineGridView>(R.id.ng_main)!!.setDataList(list)
                    }
                    list.clear()
                    // Each secondary picture becomes both a grid entry and a LocalMedia in
                    // results, with the remote URL as its path. This keeps the two lists in step,
                    // as the ng_minor delete handler expects.
                    if (data.data!!.pictures != null)
                        for (i in data.data!!.pictures.indices) {
                            list.add(
                                NineGridBean(
                                    data.data!!.pictures[i].picUrl,
                                    data.data!!.pictures[i].picUrl,
                                    data.data!!.pictures[i].picUrl
                                )
                            )
                            results.add(
                                LocalMedia().apply {
                                    path = data.data!!.pictures[i].picUrl
                                    duration = 1000
                                    chooseModel = 1
                                    mimeType = "PNG"
                                }
                            )
                        }
                    // When pictures is null, the cleared list is passed, so ng_minor ends up
                    // empty.
                    findViewById<NineGridView>(R.id.ng_minor)!!.setDataList(list)
                    // The server values start at 1 and the dialog positions start at 0. For
                    // example, typeId 3 selects listTypeString[2] and delivery 1 selects the first
                    // time label. typeId must lie between 1 and the category count, and delivery
                    // between 1 and 4, or the lookups below throw.
                    categoryType = data.data!!.typeId - 1
                    timeType = data.data!!.delivery - 1
                    findViewById<TextView>(R.id.tv_shop_type)!!
                        .text = listTypeString!![categoryType]
                    findViewById<TextView>(R.id.tv_shop_time)!!
                        .text = listTimeType[timeType]

                },{

                }))
    }
}
