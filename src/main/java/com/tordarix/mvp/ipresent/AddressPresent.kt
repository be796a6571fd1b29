/*
 * Sends address requests through an AddressServiceApi created from ApiServices.getInstance() on
 * each call, and reports each outcome to an AddressView. Every method follows the same path: build
 * a parameter map if one is needed, subscribe with rxKotlin, send a success to view.successAction
 * or an error to view.failedAction, and add the returned Disposable to the shared
 * CompositeDisposable. Each callback passes the method's name as a tag, which is how one view
 * tells the results apart. Calls need no set order.
 */
package com.tordarix.mvp.ipresent

import androidx.collection.ArrayMap

import com.hjq.base.ApiServices
import com.hjq.base.HttpData
import com.hjq.base.utils.rxKotlin
import com.tordarix.mvp.iview.AddressModel
import com.tordarix.mvp.iview.AddressServiceApi
import com.tordarix.mvp.iview.AddressView
import com.tordarix.mvp.iview.GetMyTaskAllKotlinBean

import io.reactivex.disposables.CompositeDisposable

/**
 * The callbacks read view when they fire, not when the request starts, so replacing view also
 * redirects results of requests still in flight.
 */
class AddressPresent(var view: AddressView, var mDisposable: CompositeDisposable) {
    fun myDeliveryAddr() {
        val disposable = rxKotlin(ApiServices.getInstance().create(AddressServiceApi::class.java).myDeliveryAddr(),
            { t: HttpData<List<AddressModel>> ->
                view.successAction(t, "myDeliveryAddr")
            },
            {
                // A null throwable or a throwable without a message reaches failedAction as null.
                view.failedAction(it?.message, "myDeliveryAddr")
            })

        // If mDisposable has already been disposed, add disposes this subscription at once instead
        // of keeping it.
        mDisposable.add(disposable)
    }
    fun myDefaultAddr() {
        val disposable = rxKotlin(ApiServices.getInstance().create(AddressServiceApi::class.java).myDefaultAddr(),
            { t: HttpData<AddressModel> ->
                view.successAction(t, "myDefaultAddr")
            },
            {
                view.failedAction(it?.message, "myDefaultAddr")
            })

        mDisposable.add(disposable)
    }
    fun addAddr(name: String?, phone:  String?, province: String?, city: String?, region: String?, town: String?, address:  String?, isDefault: String,regionId: String?) {
        // Null arguments are stored as entries with null values rather than left out of the map.
        val params: MutableMap<String,String?> = ArrayMap()
        params["address"]= address
        params["city"]= city
        params["isDefault"]= isDefault
        params["name"]= name
        params["phone"]= phone
        params["province"]= province
        params["region"]= region
        params["town"]= town
        params["regionId"]= regionId

        val disposable = rxKotlin(ApiServices.getInstance().create(AddressServiceApi::class.java).addAddress(params),
            { t: HttpData<GetMyTaskAllKotlinBean> ->
                view.successAction(t, "addAddr")
            },
            {
                view.failedAction(it?.message, "addAddr")
            })

        mDisposable.add(disposable)
    }

    /**
     * Unlike addAddr, this also sends id and village, and address must be non-null.
     */
    fun editAddr(id: String?,name: String?, phone:  String?, province: String?, city: String?, region: String?,town: String?,village: String?, address:  String, isDefault: String,regionId: String?) {
        val params: MutableMap<String,String?> = ArrayMap()
        params["address"]= address
        params["city"]= city
        params["isDefault"]= isDefault
        params["name"]= name
        params["phone"]= phone
        params["province"]= province
        params["region"]= region
        params["id"]=id
        params["village"]=village
        params["town"]= town
        params["regionId"]= regionId
        val disposable = rxKotlin(ApiServices.getInstance().create(AddressServiceApi::class.java).editAddr(params),
            { t: HttpData<GetMyTaskAllKotlinBean> ->
                view.successAction(t, "editAddr")
            },
            {
                view.failedAction(it?.message, "editAddr")
            })

        mDisposable.add(disposable)
    }
    /**
     * The map holds only the id key; the reply is parsed as a single AddressModel.
     */
    fun addrDetail(id: String) {
      val params: MutableMap<String,String?> = ArrayMap()
        params["id"]=id

        val disposable = rxKotlin(ApiServices.getInstance().create(AddressServiceApi::class.java).addrDetail(params),
            { t: HttpData<AddressModel> ->
                view.successAction(t, "addrDetail")
            },
            {
                view.failedAction(it?.message, "addrDetail")
            })

        mDisposable.add(disposable)
    }

    fun removeDetailAddress(id: String?) {
        val params: MutableMap<String,String?> = ArrayMap()
        params["id"]=id

        // The reply is typed HttpData<Any>, so only the tag tells the view which request
        // succeeded.
        val disposable = rxKotlin(ApiServices.getInstance().create(AddressServiceApi::class.java).removeDetailAddress(params),
            { t: HttpData<Any> ->
                view.successAction(t, "removeDetailAddress")
            },
            {
                view.failedAction(it?.message, "removeDetailAddress")
            })

        mDisposable.add(disposable)
    }
}
