/*
 * Lists orders of one of three categories chosen by param2, and lets the user open an order's
 * logistics details, confirm receipt with a verification code, or start a delivery. initView
 * builds OrderPresent and DeliveryPresent, reads the arguments and wires the list adapter, then
 * calls initRefreshLayout, whose autoRefresh runs refresh and the order-list request. Every
 * presenter result returns through successAction, keyed by an action string. Delivery and receipt
 * results reload the list and post an RxBus notice, and any other action's data is shown as the
 * order list.
 */
package com.tordarix.guanggai.ui.zz

import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hjq.base.HttpData
import com.hjq.base.MyFragment
import com.hjq.base.pay.RxBus
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activity.CopyActivity
import com.tordarix.guanggai.ui.activityStudy.logistics.PersonallyLogisticsDetailsActivity
import com.tordarix.library_logistics.view.InputVerificationCodeDialogFragment
import com.tordarix.mvp.ipresent.DeliveryPresent
import com.tordarix.mvp.ipresent.OrderPresent
import com.tordarix.mvp.iview.DeliveryView
import com.tordarix.mvp.iview.OrderModel
import com.tordarix.mvp.iview.OrderView

/**
 * Bundle keys written by newInstance and read back in initView.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ZZPending2ItemFragment : MyFragment<CopyActivity>(), OrderView, DeliveryView {

    var param1: String? = null
    var param2: String? = null
    var orderPresent: OrderPresent? = null
    var deliveryPresent: DeliveryPresent? = null
    var mAdapter: ZZPending2ItemAdapter? = null

    /**
     * Each call looks the layout up again by id, so it can be repeated after a delivery action,
     * and the closing autoRefresh fires the listener, so every call reloads the list.
     */
    fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.apply {
            setRefreshHeader(MaterialHeader(_mContext).apply {
                setColorSchemeColors(ContextCompat.getColor(_mContext, R.color.themecolor))
            })
        }
        // finishRefresh runs right after refresh has only started the request, so the spinner
        // stops before data arrives; the list changes later in successAction.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)
            ?.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    refresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.finishRefresh()
                }
            })
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)
            ?.autoRefresh()
    }

    /**
     * For the first category getOrderList gets "3" and an empty value; for the other two it gets
     * "4" with "1" or "2". Any other param2, null included, sends no request and leaves the list
     * as it is.
     */
    fun refresh() {
        when (param2) {
            "庄主端-待出库订单" -> {
                orderPresent?.getOrderList(_mContext, "3", "")
            }
            "庄主端-自送货物流单" -> {
                orderPresent?.getOrderList(_mContext, "4", "1")
            }
            "庄主端-共享物流单" -> {
                orderPresent?.getOrderList(_mContext, "4", "2")
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_around_activity_item


    override fun initView() {
        orderPresent = OrderPresent(this, mDisposable)
        deliveryPresent = DeliveryPresent(this, mDisposable)
        // Arguments are read before initRefreshLayout so param2 is already set when the automatic
        // refresh calls refresh.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(_mContext)
            mAdapter = ZZPending2ItemAdapter()
            adapter = mAdapter
        }
        initRefreshLayout()
        // The details screen gets the order id, a fixed actionType and the shipping status; a null
        // shipping sends a null ShipState.
        mAdapter?.setOnItemClickListener { _, _, position ->
            startActivity(
                Intent(_mContext, PersonallyLogisticsDetailsActivity::class.java)
                    .putExtra(
                        "id",
                        mAdapter?.getItem(position)?.id
                    )
                    .putExtra("actionType", "订单方式")
                    .putExtra(
                        "ShipState", mAdapter?.getItem(position)?.shipping?.status
                    )
            )
        }
        mAdapter?.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                // The dialog hands the entered code to setOnclick, and confirmReceive gets it with
                // the shipping id rather than the order id.
                R.id.tv_VerificationCode -> {
                    //验证码 收货
                    InputVerificationCodeDialogFragment.newInstance().apply {
                        setOnclick {
                            deliveryPresent?.confirmReceive(
                                mAdapter?.getItem(position)?.shipping?.id,
                                it
                            )
                        }
                    }.show(childFragmentManager, "")
                }
                // For the third category this calls payDelivery with the order id and 1, and for
                // the second startDelivery with the order id and "-1"; the first category does
                // nothing.
                R.id.tv_see_detail -> {
                    //发货
                    when (param2) {
                        "庄主端-共享物流单" -> {
                            deliveryPresent?.payDelivery(mAdapter?.getItem(position)?.id, 1)
                        }
                        "庄主端-自送货物流单" -> {
                            deliveryPresent?.startDelivery(mAdapter?.getItem(position)?.id, "-1")
                        }
                    }
                }
            }
        }
    }

    override fun initData() {

    }

    /**
     * Arguments set here outlive fragment recreation, unlike constructor values.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ZZPending2ItemFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ZZPending2ItemFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Only a code of 200 is acted on; any other code shows the server message.
     */
    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        if (200 == data.code) {
            // An action not named here has its data cast to a list of OrderModel, which replaces
            // the adapter contents.
            when (action) {
                "selectPayMethod" -> {
                }
                "payProductOrder" -> {
                }
                "startDelivery" -> {
                    toast("发货成功")
                    // Reloads the list through autoRefresh so the order's new state shows.
                    initRefreshLayout()
                    RxBus.getDefault().post(Intent().putExtra("actionType","红点提示"))
                }
                "confirmReceive" -> {
                    toast("将货物成功送到")
                    RxBus.getDefault().post(Intent().putExtra("actionType","红点提示"))
                    initRefreshLayout()
                }
                else -> {
                    (data.data as MutableList<OrderModel>).let { listMyOrder ->
                        mAdapter?.setNewData(listMyOrder)
                    }
                }
            }
        } else toast(data.message)
    }

    /**
     * A failure only shows its text; the list is left unchanged.
     */
    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
    }
}
