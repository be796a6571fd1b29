/*
 * Runs a code-scanning screen whose ScanManager, built in initView, drives the preview and scan
 * overlay and follows the activity's resume and pause. A code decoded from the camera or from a
 * gallery image reaches scanResult. That method looks users up by the scanned text and sends a
 * friend request to the first match, closing the screen on success or failure.
 */
package com.tordarix.guanggai.chat.activity

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.collection.ArrayMap

import com.google.zxing.Result
import com.hjq.base.ApiServices
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.tordarix.guanggai.R
import com.tordarix.guanggai.chat.utils.zxing.ScanListener
import com.tordarix.guanggai.chat.utils.zxing.ScanManager
import com.tordarix.guanggai.chat.utils.zxing.decode.Utils
import com.tordarix.guanggai.chat.view.ZXingView
import com.tordarix.mvp.iview.FriendData
import com.tordarix.mvp.iview.FriendServiceApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class CommonScanActivity : MyActivity(), ScanListener, View.OnClickListener {
    var scanManager: ScanManager? = null

    /**
     * 描述：扫描界面相关
     */
    var scanPreview: SurfaceView? = null
    var scanContainer: View? = null
    var scanCropView: View? = null
    var scanLine: ImageView? = null
    var qrcode_g_gallery: TextView? = null
    /**
     * Request code that links the gallery pick started in showPictures to its handling in
     * onActivityResult.
     */
    val PHOTOREQUESTCODE = 1111
    var scanMode = 0
    var iv_light: TextView? = null
    override fun initView() {
        // Falls back to 768 when the launching intent has no ScanMode; the value is passed to
        // ScanManager unchanged.
        scanMode = intent.getIntExtra("ScanMode", 768)
        // 二维码扫描模式下更换标题和提示
        if (scanMode == ScanManager.QRCODE_MODE) {
            val common_title_TV_center = findViewById<TextView>(R.id.common_title_TV_center)
            common_title_TV_center.setText(R.string.scan_qrcode_title)
            val scan_hint = findViewById<TextView>(R.id.scan_hint)
            scan_hint.setText(R.string.scan_qrcode_hint)
        }
        scanPreview = findViewById<View>(R.id.capture_preview) as SurfaceView
        scanContainer = findViewById(R.id.capture_container)
        scanCropView = findViewById(R.id.capture_crop_view)
        scanLine = findViewById<View>(R.id.capture_scan_line) as ImageView
        qrcode_g_gallery = findViewById<View>(R.id.qrcode_g_gallery) as TextView
        qrcode_g_gallery!!.setOnClickListener(this)
        iv_light = findViewById<View>(R.id.iv_light) as TextView
        iv_light!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.authorize_return).setOnClickListener(this)
        // Created after the views it drives are found; onClick and onActivityResult dereference it
        // with !!, so they rely on initView having run.
        scanManager = ScanManager(this, scanPreview, scanContainer, scanCropView, scanLine, scanMode, this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_code
    }

    override fun initData() {}
    override fun onResume() {
        super.onResume()
        if (scanManager != null) {
            scanManager!!.onResume()
        }
        // Each resume hides the scan_image view again.
        val scanImage = findViewById<ZXingView>(R.id.scan_image)
        scanImage?.visibility = View.GONE

    }

    override fun onPause() {
        super.onPause()
        if (scanManager != null) {
            scanManager!!.onPause()
        }
    }

    override fun scanResult(rawResult: Result, bundle: Bundle) {
        val result: String = rawResult.text
        Log.i("AAAAA",result)

        // The scanned text fills all three search keys, nickName, code and userCode, at once.
        val map: MutableMap<String, String> = ArrayMap()
        map.put("nickName", result)
        map.put("code", result)
        map.put("userCode", result)
        // The search and the friend request run as one chain on the io scheduler, and results are
        // delivered on the main thread for the toasts.
        val request: Disposable = ApiServices.getInstance().create(FriendServiceApi::class.java)!!
            .searchUser(map)
            .flatMap({ data: HttpData<List<FriendData>> ->
                val map = ArrayMap<String, String>()
                map["category"] = "1"
                // Only the first user returned is used; an empty list throws inside flatMap, and
                // RxJava routes that to the error consumer.
                map["userId"] = data.data[0].userId
                ApiServices.getInstance().create(FriendServiceApi::class.java)!!.addFriend(map)
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<HttpData<String>> {
                override fun accept(data: HttpData<String>) {
                    // Success toasts a request-sent message and closes the scanner.
                    toast("申请好友添加成功")
                    finish()
                }
            }, object : Consumer<Throwable> {
                @Throws(Throwable::class)
                override fun accept(e: Throwable) {
                    // Any failure from either request or the mapping step also toasts and closes.
                    toast("申请好友添加失败")
                    finish()
                }
            })
        mDisposable.add(request)
    }

    override fun scanError(e: Exception) {
        Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
        // Only errors whose message begins with the camera prefix hide the preview; other errors
        // just show their message.
        if (e.message != null && e.message!!.startsWith("相机")) {
            scanPreview!!.setVisibility(View.INVISIBLE)
        }
        Log.i("AAAAA","33343434343434343")
    }

    //从相册获取图片
    fun showPictures(requestCode: Int) {
        // Lets the user pick one image from external storage, and the result comes back with the
        // given request code.
        val innerIntent = Intent(Intent.ACTION_PICK, null)
        innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(innerIntent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks are ignored, as are request codes other than PHOTOREQUESTCODE.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                PHOTOREQUESTCODE -> {
                    val proj = arrayOf(MediaStore.Images.Media.DATA)
                    // Asks the content resolver for the file path column of the picked image URI.
                    val cursor = contentResolver.query(data?.data, proj, null, null, null)
                    // With no cursor the URI's own path is scanned; with a cursor only its first
                    // row is used, so an empty cursor scans nothing.
                    if (cursor == null) scanManager!!.scanningImage(data?.data?.path) else if (cursor.moveToFirst()) {
                        var path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                        // A missing DATA value falls back to Utils.getPath on the same URI.
                        if (path == null) {
                            path = Utils.getPath(applicationContext, data?.getData())
                        }
                        scanManager!!.scanningImage(path)
                    }
                    // Closed after either branch; the ?. operator skips the close when no cursor
                    // came back.
                    cursor?.close()
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.qrcode_g_gallery -> showPictures(PHOTOREQUESTCODE)
            R.id.iv_light -> scanManager!!.switchLight()
            R.id.authorize_return -> finish()
            else -> {}
        }
    }
}
