/*
 * One Retrofit GET for collect/getMyCollection. Map entries become query parameters, and the
 * payload is typed Any.
 */
package com.tordarix.mvp.iview

import com.hjq.base.HttpData
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface CollectionService {

    @GET("collect/getMyCollection")
    fun getMyCollection(@QueryMap args: Map<String, String?>): Observable<HttpData<Any>>

}
