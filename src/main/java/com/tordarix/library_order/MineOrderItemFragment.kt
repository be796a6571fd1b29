/*
 * Shows one tab's list of orders and lets the user act on each order according to its status.
 * initView reads the arguments, creates both presenters with the shared mDisposable, sets up the
 * RecyclerView and adapter, and wires the click handlers. Those handlers open the detail screen or
 * call pay, refund, confirm-receipt or cancel, and can also show the receive-code dialog. The
 * presenters report back through successAction, keyed by action name. Each successful change calls
 * refresh, which reloads the list for the tab given by param2; payment runs selectPayMethod, then
 * payProductOrder, then payThirdApp, and ends in payResult.
 */
package com.tordarix.library_order

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.MyFragment
import com.hjq.base.dialog.CancelOrderDialogFragment
import com.hjq.base.dialog.ReceiveCodeDialogFragment
import com.hjq.base.utils.setAutoRefresh
import com.hjq.base.utils.setRefreshData
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tordarix.mvp.ipresent.OrderPresent
import com.tordarix.mvp.ipresent.PayPresent
import com.tordarix.mvp.ipresent.PayRequest
import com.tordarix.mvp.iview.OrderModel
import com.tordarix.mvp.iview.OrderView
import com.tordarix.mvp.iview.PayResultModel
import com.tordarix.mvp.iview.PayView

/**
 * Bundle keys written by newInstance and read back in initView.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [MineOrderItemFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MineOrderItemFragment : MyFragment<MyActivity>(),OrderView, PayView {
    /**
     * param2 chooses which status refresh requests; param1 is stored but never read in this class.
     */
    var param1: String? = null
    var param2: String? = null
    var mAdapter: MineOrderItemAdapter? = null
    /**
     * Both presenters stay null until initView creates them, so every use goes through a null-safe
     * call.
     */
    var present: OrderPresent? = null
    var payPresent: PayPresent? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_order_item
    }

    override fun initView() {
        if (arguments != null) {
            param1 = requireArguments().getString(ARG_PARAM1)
            param2 = requireArguments().getString(ARG_PARAM2)

        }
        initRefreshLayout()
        present = OrderPresent(this,mDisposable)
        // mActivity!! throws if the fragment has no activity at this point.
        payPresent = PayPresent(this,mActivity!!,mDisposable)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(_mContext)
        }
        mAdapter = MineOrderItemAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
        // The extras depend on the status: "1" passes a pay label and "7" also passes the shipping
        // msgCode. Any unmatched status opens the detail screen with only orderId.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val intent = Intent()
            intent.setClass(_mContext,OrderToBePaidDetailActivity::class.java)
            intent.putExtra("orderId",mAdapter?.getItem(position)?.id)
            when(mAdapter?.getItem(position)?.status){
                "1"->{
                    intent.putExtra("textString","去支付")
                }
                "庄主待处理订单"->{
                    intent.putExtra("textString","取消订单")
                }
                "88"->{
                    intent.putExtra("textString","已支付订单")
                }
                "7"->{
                    intent.putExtra("textString","已完成订单")
                    intent.putExtra("msgCode",mAdapter?.getItem(position)?.shipping?.msgCode)
                }
            }
            startActivity(intent)
        }
        // tv_1 and tv_2 mean different actions per status: for "1", tv_1 pays and tv_2 cancels;
        // for "4" or "6", tv_1 confirms receipt by shipping id and tv_2 shows the receive code.
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.tv_1->{
                    when(mAdapter?.getItem(position)?.status){
                        "1"->{
                            // Starts payment; the chosen method comes back as the
                            // "selectPayMethod" action in successAction.
                            payPresent?.selectPayMethod(mAdapter?.getItem(position)?.payAmount,mAdapter?.getItem(position)?.id)
                        }
                        "3"->{
                            present?.refundOrder(mAdapter?.getItem(position)?.id)
                        }
                        "4","6"->{
                            present?.finishShipping(mAdapter?.getItem(position)?.shipping?.id)
                        }
                    }
                }
                R.id.tv_2->{
                    when(mAdapter?.getItem(position)?.status){
                        "1"->{
                            val dialog = CancelOrderDialogFragment.newInstance()
                            // A blank reason sends no cancel request.
                            dialog.setOnClick { cause ->
                                if (cause.isNotEmpty()) present?.cancelDetail(mAdapter?.getItem(position)?.id, cause)
                            }
                            dialog.show(childFragmentManager, "")
                        }
                        "4","6"->{
                            val fragment = ReceiveCodeDialogFragment.newInstance(mAdapter?.getItem(position)?.shipping?.msgCode)
                            fragment.show(childFragmentManager,"")
                        }
                    }
                }
            }
        }
    }
    /**
     * setAutoRefresh is given refresh as the callback that loads data.
     */
    fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.apply {
            setAutoRefresh(_mContext) {
                refresh()
            }
        }
    }


    override fun initData() {

    }

    // param2 is the tab index; each tab loads orders of one status
    fun refresh() {
        // Example: tab "1" requests status "88" and tab "2" requests "77"; a null param2 or any
        // other value requests nothing.
        if (param2!=null){
            when(param2){
                "0"->{
                    present?.getOrderList2(_mContext,"1","")
                }
                "1"->{
                    present?.getOrderList2(_mContext,"88","")
                }
                "2"->{
                    present?.getOrderList2(_mContext,"77","")
                }
            }
        }
    }

    /**
     * Only code 200 is handled; failedAction has an empty body, so failures produce no feedback.
     * The action string decides the branch, and the checks run in the order written.
     */
    override fun <T> successAction(data: HttpData<T>, action: String) {
        if (200 == data.code){
            if (action == "selectPayMethod"){
                if (data.data is PayRequest){
                    // Builds a new OrderPresent on the same mDisposable to submit the payment; its
                    // result returns as "payProductOrder".
                    OrderPresent(this,mDisposable).payProductOrder(data.data.payInfo,data.data.payMethod)
                }
            }else if (action == "refundOrder"){
                toast("申请退款成功")
                refresh()
            }else if (action == "payProductOrder"){
                if (data.data is PayResultModel){
                    // Hands off to the third-party payment app; its outcome arrives in payResult.
                    payPresent?.payThirdApp(data.data)
                }
            }else if (action == "finishShipping"){
                toast("确认收货成功")
                refresh()
            }else if (action == "cancelDetail"){
                toast("订单取消成功")
                refresh()
            }else if (data.data is List<*>){
                mAdapter?.also {
                    it.setRefreshData(requireView().findViewById<RecyclerView>(R.id.recyclerView), data.data as MutableList<OrderModel?>)
                }
            }

        }
    }

    override fun failedAction(errMessage: String?, action: String) {

    }

    /**
     * A failed payment shows nothing and leaves the list as it is.
     */
    override fun payResult(isSuccess: Boolean, payType: String?) {
        if (isSuccess){
            toast("付款成功")
            refresh()
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment MineOrderItemFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MineOrderItemFragment().apply {
                // Both values are stored as strings; MineOrderListActivity passes the tab position
                // for both.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
