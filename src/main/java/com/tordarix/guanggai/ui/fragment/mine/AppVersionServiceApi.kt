/*
 * Retrofit endpoint posting a string map to checkNewVersion and emitting the wrapped
 * UpdateInfoModel reply through an RxJava Observable.
 */
package com.tordarix.guanggai.ui.fragment.mine

import com.hjq.base.HttpData
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface AppVersionServiceApi {

    /***
     * 检测新版本
     * */
    @POST("checkNewVersion")
    fun checkNewVersion(@Body map: Map<String?, String?>?): Observable<HttpData<UpdateInfoModel>>


}
