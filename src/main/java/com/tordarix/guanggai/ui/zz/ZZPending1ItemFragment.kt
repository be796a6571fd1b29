/*
 * Shows one tab of orders as a pull-to-refresh list, choosing which order list to request from the
 * tab label passed in the arguments. initView creates the presenters, reads the arguments and
 * wires the list, then starts a refresh whose result comes back through successAction. Row buttons
 * open either a cancel dialog or a delivery dialog, and each dialog's callback sends the matching
 * request. Successful responses post a bus event, then reload the list after a delivery, close the
 * host after a cancel, or otherwise fill the adapter.
 */
package com.tordarix.guanggai.ui.zz

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.HttpData
import com.hjq.base.MyFragment
import com.hjq.base.dialog.CancelOrderDialogFragment
import com.hjq.base.pay.RxBus
import com.hjq.base.utils.DateTimeUtils
import com.hjq.base.utils.setRefreshData
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activity.CopyActivity
import com.tordarix.guanggai.ui.dialog.DeliveryDialogFragment
import com.tordarix.mvp.ipresent.DeliveryPresent
import com.tordarix.mvp.ipresent.OrderPresent
import com.tordarix.mvp.iview.DeliveryView
import com.tordarix.mvp.iview.OrderModel
import com.tordarix.mvp.iview.OrderView

/**
 * Bundle keys shared by newInstance, which writes them, and initView, which reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ZZPending1ItemFragment : MyFragment<CopyActivity>(), OrderView, DeliveryView {
    var param1: String? = null
    /**
     * Tab label that refresh matches against; if it is null or not one of the three labels, no
     * list is ever requested.
     */
    var param2: String? = null
    var orderPresent: OrderPresent? = null
    var deliveryPresent: DeliveryPresent? = null
    var mAdapter: ZZPending1ItemAdapter? = null
    /**
     * Can be called again: it re-sets the header and listener on the same layout, and its
     * autoRefresh triggers a new load each time.
     */
    fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout?>(R.id.swipeLayout)
            ?.setRefreshHeader(
                MaterialHeader(_mContext).setColorSchemeColors(
                    ContextCompat.getColor(
                        _mContext, R.color.themecolor
                    )
                )
            )
        requireView().findViewById<SmartRefreshLayout?>(R.id.swipeLayout)
            ?.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    refresh()
                    // The spinner is closed right after the request is sent, without waiting for
                    // the response.
                    requireView().findViewById<SmartRefreshLayout?>(R.id.swipeLayout)
                        ?.finishRefresh()
                }
            })
        // autoRefresh fires onRefresh, which calls refresh, so this is where the first load
        // happens.
        requireView().findViewById<SmartRefreshLayout?>(R.id.swipeLayout)
            ?.autoRefresh()
    }

    // Loads the order list that belongs to this tab
    fun refresh() {
        // Each label maps to a pair of string codes; for example the shared-logistics label sends
        // "4" and "2".
        when (param2) {
            "庄主端-待出库订单" -> {
                orderPresent?.getOrderList(_mContext, "3", "")
            }

            "庄主端-共享物流单" -> {
                orderPresent?.getOrderList(_mContext, "4", "2")
            }

            "庄主端-自送货物流单" -> {
                orderPresent?.getOrderList(_mContext, "4", "1")
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_around_activity_item
    }

    override fun initView() {
        // Presenters and param2 must be set before initRefreshLayout, because its autoRefresh
        // calls refresh, which uses both.
        orderPresent = OrderPresent(this, mDisposable)
        deliveryPresent = DeliveryPresent(this, mDisposable)
        // Without arguments both params stay null.
        if (arguments != null) {
            param1 = requireArguments().getString(
                ARG_PARAM1
            )
            param2 = requireArguments().getString(
                ARG_PARAM2
            )
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .setLayoutManager(LinearLayoutManager(_mContext))
        mAdapter = ZZPending1ItemAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .setAdapter(mAdapter)
        initRefreshLayout()
        mAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>, view: View, position: Int
            ) {
                when (view.id) {
                    R.id.cancelOrdersm -> {
                        val cancelOrderDialogFragment = CancelOrderDialogFragment.newInstance()
                        cancelOrderDialogFragment.setOnClick { reMark ->
                            if (!TextUtils.isEmpty(reMark)) {
                                // The row is looked up by position only when the dialog returns,
                                // so a null item gives a null id.
                                orderPresent?.cancelDetail(mAdapter?.getItem(position)?.id, reMark)
                            }
                        }
                        cancelOrderDialogFragment.show(childFragmentManager, "")
                    }

                    R.id.makeSure -> {
                        val deliveryDialogFragment = DeliveryDialogFragment.newInstance()
                        deliveryDialogFragment.setOnclick { time, shippingMethod, dayCode ->
                            Log.i("TAG", DateTimeUtils.dealDateFormatReverse2Z(time))
                            Log.i("TAG", DateTimeUtils.dealDateFormatReverse2X(time))
                            // The delivery request gets the dialog's day code and shipping method,
                            // the row's id and the time in the 2X format that is also logged
                            // above.
                            deliveryPresent?.delivery(
                                dayCode, mAdapter?.getItem(
                                    position
                                )?.id, DateTimeUtils.dealDateFormatReverse2X(time), shippingMethod
                            )
                        }
                        deliveryDialogFragment.show(childFragmentManager, "AA")
                    }
                }
            }
        })
    }

    override fun <T> successAction(data: HttpData<T>, action: String) {
        // Posted before the code check, so every successful callback sends it, even when the code
        // is not 200.
        RxBus.getDefault()
            .post(Intent().putExtra("actionType", "红点提示"))
        if (200 == data.code) {
            when (action) {
                "delivery" -> {
                    toast("订单出库成功")
                    // Reloads through autoRefresh instead of updating the row in place.
                    initRefreshLayout()
                    return
                }

                "cancelDetail" -> {
                    toast("订单取消成功")
                    // A successful cancel closes the host activity instead of refreshing.
                    finish()
                    return
                }
            }
            // Any other action is taken to be a list response, with an unchecked cast of its data
            // to order models.
            val list = data.data as MutableList<OrderModel>?
            mAdapter?.setRefreshData(requireView().findViewById<RecyclerView>(R.id.recyclerView), list)
        }
    }

    override fun initData() {
    }

    override fun failedAction(errMessage: String?, action: String) {
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): ZZPending1ItemFragment {
            val fragment = ZZPending1ItemFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.setArguments(args)
            return fragment
        }
    }
}
