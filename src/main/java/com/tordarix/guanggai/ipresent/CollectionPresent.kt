package com.tordarix.guanggai.ipresent

import androidx.collection.ArrayMap
import com.hjq.base.ApiServices
import com.hjq.base.HttpData
import com.hjq.base.PAGESIZE
import com.hjq.base.utils.rxKotlin
import com.tordarix.mvp.iview.CollectionService
import com.tordarix.mvp.iview.CollectionView
import io.reactivex.disposables.CompositeDisposable

class CollectionPresent constructor(
        var view: CollectionView,
        var mDisposable:CompositeDisposable) {
    /**
     * Requests one page of the user's collection, PAGESIZE items per page. The view gets the result or
     * the error message under the tag "getOrderDetails".
     */
    fun getMyCollection(type: String, pageNo: Int){
        val params = ArrayMap<String, String>()
        params["type"] = type
        params["pageNo"] = pageNo.toString()
        params["pageSize"] = "$PAGESIZE"
        val addDisposable = ApiServices.getInstance().create(CollectionService::class.java).getMyCollection(params).rxKotlin({
            data: HttpData<Any> ->
            view.successAction(data, "getOrderDetails")
        }, { throwable ->
            view.failedAction(throwable?.message, "getOrderDetails")
        })
        // Adding the subscription here lets whoever owns mDisposable cancel it together with the
        // others.
        mDisposable.add(addDisposable)
    }
}
