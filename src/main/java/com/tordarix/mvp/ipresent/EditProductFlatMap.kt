/*
 * Builds the multipart edit-product request on the calling thread: each picture reference in the
 * two lists becomes a file, then a form part, and the parts go with the field map to the product
 * service's edit call. References that start with "http" are downloaded through Glide and the
 * blocking wait returns the cached file. Any other reference is treated as a content Uri and
 * resolved to a local path. The method blocks, so it must run off the main thread.
 * ProductPresent.editProduct does this by subscribing on the io scheduler.
 */
package com.tordarix.mvp.ipresent

import android.net.Uri

import androidx.collection.ArrayMap

import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.hjq.base.ApiServices
import com.hjq.base.HttpData
import com.hjq.base.utils.FileUtils
import com.tordarix.mvp.iview.ProductServiceApi

import io.reactivex.Observable
import io.reactivex.functions.Function

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Turns the picture references into multipart parts (remote ones are downloaded through Glide,
 * local ones are resolved from their Uri) and sends the edit request.
 */
class EditProductFlatMap(
    private val mainPictures: java.util.ArrayList<String>,
    private val mediaType: MediaType?,
    private val pictures: java.util.ArrayList<String>,
    private val map: ArrayMap<String, Any?>) :
    Function<String, Observable<HttpData<Any>>> {
    /**
     * The emitted string t is ignored; it only triggers the single call. Any exception thrown here
     * reaches the subscriber's error callback through flatMap.
     */
    override fun apply(t: String): Observable<HttpData<Any>> {
        val mainPictureParts: ArrayList<MultipartBody.Part> = ArrayList()
        val pictureParts: ArrayList<MultipartBody.Part> = ArrayList()
        var file:File
        if (mainPictures != null) {
            for (mainPicture in mainPictures) {
                if (mainPicture.startsWith("http")) {
                    val futureTarget = Glide.with(Utils.getApp().applicationContext)
                        .asFile()
                        .load(mainPicture)
                        .submit()
                    // get() blocks until Glide has the file on disk. A failed download throws, and
                    // the whole edit request fails.
                    file =futureTarget.get()
                    val requestBody = RequestBody.create(mediaType, file)
                    // Each part is sent under the repeated field "mainPictures", named after the
                    // file Glide returned.
                    val body = MultipartBody.Part.createFormData("mainPictures", file.name, requestBody)
                    mainPictureParts.add(body)
                } else {
                    // The path can only be resolved if the Uri points to something FileUtils can
                    // map to a real file.
                    val imgPath =
                        FileUtils.getRealPathFromUri(Utils.getApp().applicationContext, Uri.parse(mainPicture))
                    file = File(imgPath)
                    val requestBody = RequestBody.create(mediaType, file)
                    val body = MultipartBody.Part.createFormData("mainPictures", file.name, requestBody)
                    mainPictureParts.add(body)
                }
            }
        }
        if (pictures != null) {
            for (picture in pictures) {
                // Same conversion as above, except the parts go under the field "pictures".
                if (picture.startsWith("http")) {
                    val futureTarget =
                        Glide.with(Utils.getApp().applicationContext)
                            .asFile()
                            .load(picture)
                            .submit()
                    file=futureTarget.get()
                   val requestBody =
                        RequestBody.create(mediaType, file)
                    val body =
                        MultipartBody.Part.createFormData("pictures", file.name, requestBody)
                    pictureParts.add(body)
                } else {
                    val imgPath =
                        FileUtils.getRealPathFromUri(
                            Utils.getApp().applicationContext,
                            Uri.parse(picture)
                        )
                    file = File(imgPath)
                   val requestBody =
                        RequestBody.create(mediaType, file)
                    val body = MultipartBody.Part.createFormData(
                        "pictures",
                        file.name,
                        requestBody
                    )
                    pictureParts.add(body)
                }
            }
        }

        // The service Observable is returned unsubscribed, so flatMap subscribes to it on the same
        // io thread.
        return ApiServices.getInstance().create(ProductServiceApi::class.java).editProduct(map,mainPictureParts,pictureParts)
    }
}
