/*
 * Shows a pull-to-refresh list of orders and lets the user cancel an order or change its amount
 * through dialogs opened from row buttons. initView reads the arguments, creates the OrderPresent,
 * starts an automatic refresh that requests the order list, and wires the adapter's child clicks.
 * The presenter reports back through successAction, which reloads the list after a cancel or
 * amount change and otherwise fills the adapter with the returned orders.
 */
package com.tordarix.guanggai.ui.zz

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.hjq.base.HttpData
import com.hjq.base.MyFragment
import com.hjq.base.dialog.CancelOrderDialogFragment
import com.hjq.base.pay.RxBus
import com.hjq.base.utils.setAutoRefresh
import com.hjq.base.utils.setRefreshData
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activity.CopyActivity
import com.tordarix.mvp.ipresent.OrderPresent
import com.tordarix.mvp.iview.OrderModel
import com.tordarix.mvp.iview.OrderView
import com.tordarix.productlibrary.view.UpdateAmountDialogFragment

/**
 * Bundle keys written by newInstance and read back into param1 and param2 by initView.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ZZPending2ndItemFragment  : MyFragment<CopyActivity>(), OrderView {
    var param1: String? = null
    var param2: String? = null
    /**
     * Created in initView with this fragment as the view and mDisposable, so it is null before
     * then and every call through ?. is skipped.
     */
    var orderPresent: OrderPresent? = null
    var mAdapter: ZZPending2ndItemAdapter? = null
    override fun initData() {
    }

    override fun getLayoutId(): Int {
       return R.layout.fragment_around_activity_item
    }

    override fun initView() {
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        orderPresent = OrderPresent(this, mDisposable)
        val swipeLayout = requireView().findViewById<SmartRefreshLayout?>(R.id.swipeLayout)
        swipeLayout?.apply {
            // The refresh requests the list with the same arguments used after each cancel or
            // amount change, so a pull and a reload after an action fetch the same list.
            setAutoRefresh(_mContext) {
                orderPresent?.getOrderList(_mContext,"1","")
            }
        }

         val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(_mContext)
        mAdapter = ZZPending2ndItemAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mAdapter?.apply {
            setOnItemChildClickListener(object : OnItemChildClickListener{
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    when (view.id) {
                        R.id.tv_take_cancel -> {
                            val cancelOrderDialog = CancelOrderDialogFragment.newInstance()
                            // The presenter is only called when the dialog returns non-empty text,
                            // which is sent along with the id of the order at the clicked row.
                            cancelOrderDialog.setOnClick {
                                if(!TextUtils.isEmpty(it)){
                                    orderPresent?.cancelDetail(mAdapter?.getItem(position)?.id,it)
                                }
                            }
                            cancelOrderDialog.show(childFragmentManager,"")
                        }
                        R.id.tv_price1 -> {
                            // The dialog opens with two empty strings, and an empty amount from it
                            // is ignored.
                            val updateAmountDialog = UpdateAmountDialogFragment.newInstance("", "")
                            updateAmountDialog.setOnclick {amount->
                                if(!TextUtils.isEmpty(amount)){
                                    orderPresent?.updateAmount(mAdapter?.getItem(position)?.id,amount)
                                }
                            }
                            updateAmountDialog.show(childFragmentManager,"")
                        }
                    }
                }

            })
        }

    }



    override fun <T> successAction(data: HttpData<T>, action: String) {
        // Posted on every success callback before the code check, so listeners receive it even
        // when the code is not 200.
        RxBus.getDefault().post(Intent().putExtra("actionType","红点提示"))
        // A response whose code is not 200 gives no toast and no reload.
        if (200 == data.code) {
            when(action){
                "cancelDetail" -> {
                    toast("取消订单成功")
                    // The list is fetched again instead of removing the row locally, so the rows
                    // come from the server again.
                    orderPresent?.getOrderList(_mContext,"1","")
                }
                "updateAmount"->{
                    toast("价格修改成功")
                    orderPresent?.getOrderList(_mContext,"1","")
                }
                "selectPayMethod"->{

                }
                else-> {
                    // Any action not matched above, including the list request started by the
                    // refresh, is treated as a list of OrderModel and passed to setRefreshData
                    // with the RecyclerView.
                    val orderBeans = data.data as MutableList<OrderModel>
                    mAdapter?.apply {
                        setRefreshData(
                            requireView().findViewById<RecyclerView>(R.id.recyclerView),
                            orderBeans
                        )
                    }
                }
            }
        }

    }

    override fun failedAction(errMessage: String?, action: String) {

    }


    /**
     * newInstance stores both strings in the arguments Bundle, which Android keeps when it
     * re-creates the fragment.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ZZPending2ndItemFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
