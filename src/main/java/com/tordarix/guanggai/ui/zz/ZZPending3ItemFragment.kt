/*
 * Shows one list of orders in a pull-to-refresh RecyclerView and lets the user pay for a row's
 * shipping from that list. The param2 argument decides which order query refresh() sends. The
 * order, delivery and pay presenters all report back through successAction, which tells their
 * results apart by the action string. Paying is a chain: tapping tv_fahuo asks payPresent to
 * select a pay method, the PayRequest that comes back goes to deliveryPresent.payDelivery, and the
 * PayResultModel from that goes to payThirdApp. When payResult arrives, the refresh layout is set
 * up again, which reloads the list.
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
import com.tordarix.guanggai.ui.activityStudy.logistics.SharingLogisticsDetailsActivity
import com.tordarix.mvp.ipresent.DeliveryPresent
import com.tordarix.mvp.ipresent.OrderPresent
import com.tordarix.mvp.ipresent.PayPresent
import com.tordarix.mvp.ipresent.PayRequest
import com.tordarix.mvp.iview.DeliveryView
import com.tordarix.mvp.iview.OrderModel
import com.tordarix.mvp.iview.OrderView
import com.tordarix.mvp.iview.PayResultModel
import com.tordarix.mvp.iview.PayView

/**
 * Bundle keys shared by newInstance, which writes them, and initView, which reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ZZPending3ItemFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ZZPending3ItemFragment : MyFragment<CopyActivity>(),
    OrderView, DeliveryView, PayView {
    /**
     * Both are filled from the arguments in initView; param2 selects the query in refresh(), while
     * param1 is only stored.
     */
    var param1: String? = null
    var param2: String? = null
    var orderPresent: OrderPresent? = null
    var deliveryPresent: DeliveryPresent? = null
    var payPresent: PayPresent? = null

    /**
     * Holds the rows on screen; the click handlers read rows back from it by position.
     */
    var mAdapter: ZZPending3ItemAdapter? = null

    override fun initView() {
        // The presenters must exist before initRefreshLayout starts the first refresh, because
        // refresh() calls orderPresent.
        orderPresent = OrderPresent(this, mDisposable)
        deliveryPresent = DeliveryPresent(this, mDisposable)
        payPresent = PayPresent(this, mActivity, mDisposable)

        // With no arguments both params stay null, so refresh() matches no case and sends no
        // request.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }


        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(_mContext)
        mAdapter = ZZPending3ItemAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        initRefreshLayout()

        // Opens the detail screen with the tapped order's id and its shipping status; ShipState is
        // null when the order has no shipping object.
        mAdapter?.setOnItemClickListener { _, _, i ->
            startActivity(Intent(_mContext, SharingLogisticsDetailsActivity::class.java).putExtra("param1", "待处理订单-共享物流单")
                .putExtra("param2", mAdapter?.getItem(i)?.id)
                .putExtra("ShipState", mAdapter?.getItem(i)?.shipping?.status ))

        }

        // Only tv_fahuo is handled; it starts the payment chain with the tapped row's shipping
        // amount and shipping id, and the answer returns through successAction as selectPayMethod.
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id){
                R.id.tv_fahuo -> {
                    payPresent?.selectPayMethod(mAdapter?.getItem(position)?.shipping?.amount ,mAdapter?.getItem(position)?.shipping?.id )
                }
            }
        }

    }
    /**
     * Every call attaches the header and listener again and then calls autoRefresh, so calling it
     * a second time, as payResult does, reloads the list.
     */
    fun initRefreshLayout() {
        val  refreshHeader = MaterialHeader(_mContext).setColorSchemeColors(ContextCompat.getColor(_mContext, R.color.themecolor)) // 下拉刷新控件
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.setRefreshHeader(refreshHeader)

        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.finishRefresh();//传入false表示刷新失败
            }

        })
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.autoRefresh();

    }
    /**
     * Maps param2 to getOrderList's two string arguments: the pending-outbound label sends "3" and
     * "", and the two logistics labels both send "4" with "2" or "1". Any other value sends
     * nothing.
     */
    fun refresh() {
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
    /**
     * The red-dot event is posted on every call, even when code is not 200; only code 200 goes on
     * to the dispatch by action.
     */
    override fun <T> successAction(data: HttpData<T>, action: String) {
        RxBus.getDefault().post(Intent().putExtra("actionType", "红点提示"))
        if (200 == data.code) {
            // selectPayMethod and payDelivery are payment steps; every other action is taken to
            // carry the order list.
            if (action == "selectPayMethod"){
                val  mData=data.data
                when(mData) {
                    is PayRequest -> {
                        // Passes the chosen pay info and method on to the delivery payment
                        // request, whose result comes back here as payDelivery.
                        deliveryPresent?.payDelivery(mData.payInfo,mData.payMethod)
                    }

                }
            }else if(action == "payDelivery"){
                when (data.data) {
                    is PayResultModel -> {
                        payPresent?.payThirdApp(data.data)
                    }
                }
            }else{
                // Replaces the whole list with the result rather than appending to it.
                mAdapter?.setNewData(data.data as MutableList<OrderModel>?)
            }
        }
    }

    /**
     * Reloads the list once a third-party payment ends, whether it succeeded or not, because
     * isSuccess and payType are not checked.
     */
    override fun payResult(isSuccess: Boolean, payType: String?) {
        initRefreshLayout()
    }

    /**
     * Failures are ignored, so the list keeps its last data.
     */
    override fun failedAction(errMessage: String?, action: String) {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_around_activity_item
    }

    override fun initData() {

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ZZPending3ItemFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ZZPending3ItemFragment().apply {
                // Stores the strings in the arguments Bundle so that initView can read them back
                // after the fragment is created.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
