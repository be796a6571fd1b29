/*
 * Shows a pull-to-refresh list of orders for one order type, which newInstance passes in as
 * arguments. Setup wires the refresh layout so each refresh asks OrderPresent for the order list.
 * The presenter reports back through the OrderView callbacks, and successAction loads the returned
 * orders into HistoricalTaskAdapter. Tapping an item's tv_chakan child opens a dialog showing that
 * order's shipping code.
 */
package com.tordarix.guanggai.ui.fragment.mine

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.BaseDialog
import com.hjq.base.EmptyViewHelper
import com.hjq.base.HttpData
import com.hjq.base.MessageDialog
import com.hjq.base.MyFragment
import com.hjq.base.dialog.ReceiveCodeDialogFragment
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activity.CopyActivity
import com.tordarix.mvp.ipresent.OrderPresent
import com.tordarix.mvp.iview.OrderModel
import com.tordarix.mvp.iview.OrderView

class MyOrderFragment : MyFragment<CopyActivity>(),OrderView {
    var type: String? = "-1"
    var actionType: String? = "-1"
    var mAdapter: HistoricalTaskAdapter? = null
    var orderPresent: OrderPresent? = null

    companion object {
        /**
         * Both values go into the arguments bundle under the keys initView reads back, so they are
         * kept if the system recreates the fragment.
         */
        fun newInstance(type:String?,actionType: String?): MyOrderFragment {
            val fragment = MyOrderFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString("actionType", actionType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_order
    }

    override fun initView() {
        // This replaces the "-1" defaults; a fragment created without arguments gets null for
        // both.
        type = arguments?.getString("type")
        actionType = arguments?.getString("actionType")
        initRefreshLayout()
        requireView().findViewById<RecyclerView>(R.id.recy_list)?.layoutManager = LinearLayoutManager(activity as Context)
        mAdapter = HistoricalTaskAdapter()
        requireView().findViewById<RecyclerView>(R.id.recy_list)?.adapter = mAdapter
         // The presenter is created after initRefreshLayout has run, and refresh() calls it
         // through orderPresent?., so a refresh that fires before this assignment sends no
         // request.
         orderPresent = OrderPresent(this, mDisposable)
        when(actionType){
            "已付款未收货"->{
            }
        }
        mAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when(view.id){
                    R.id.tv_chakan->{
                        // The safe-call chain passes null to the dialog when the item at this
                        // position or its shipping is missing.
                        ReceiveCodeDialogFragment.newInstance(mAdapter?.getItem(position)?.shipping?.msgCode).show(childFragmentManager,"")
                    }
                }
            }
        })
    }

    override fun initData() {

    }

    fun initRefreshLayout() {
        requireView().findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.swipeLayout)
            ?.setRefreshHeader(
                MaterialHeader(_mContext).setColorSchemeColors(
                    ContextCompat.getColor(_mContext, R.color.themecolor)
                )
            )
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)
            ?.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    refresh()
                    // The spinner is closed as soon as the request is issued, not when the
                    // response arrives.
                    requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)
                        ?.finishRefresh()
                }
            })
        // Starts a refresh during setup, so the first load takes the same onRefresh path as a pull
        // by the user.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)
            ?.autoRefresh()
    }

    fun refresh() {
            orderPresent?.getOrderList(_mContext,type,"")
    }

    fun setDelOrder(id: String) {
        MessageDialog.Builder(this.activity as Context)
            .setMessage("确定要删除嘛？")
            .setConfirm(getString(R.string.common_confirm))
            .setCancel(getString(R.string.common_cancel))
            .setListener(object : MessageDialog.OnListener {
                override fun onCancel(dialog: BaseDialog) {
                }

                override fun onConfirm(dialog: BaseDialog) {
                }

            })
            .show();
    }

    override fun <T> successAction(data: HttpData<T >, action: String) {
        // Any response code other than 200 is ignored, and the list keeps its current contents.
        if (200 == data.code) {
            when (action) {
                "getOrderList" -> {
                    // The runtime check only confirms that the data is a list; the element type is
                    // unchecked, so the cast depends on the presenter returning OrderModel items
                    // for getOrderList.
                    if (data.data is MutableList<*>){
                        mAdapter?.setNewData(data.data as MutableList<OrderModel?>?)
                    }

                }
                else -> {
                    // This branch runs for every action except getOrderList, while an empty
                    // getOrderList result only sets an empty list.
                    EmptyViewHelper.setErrEmpty(
                        requireView().findViewById<RecyclerView>(R.id.recy_list),
                        "暂无相关订单"
                    );
                }
            }
        }
    }

    override fun failedAction(errMessage: String?, action: String) {

    }

}
