/*
 * Shows one fixed order list in a pull-to-refresh RecyclerView and offers no item actions.
 * initView reads the arguments, sets up ZZPending3ndItemAdapter and OrderPresent, and then
 * initRefreshLayout starts an automatic refresh. Each refresh asks orderPresent for list type
 * "77", and successAction puts whatever comes back into the adapter. Failures are ignored, so the
 * list keeps what it last showed.
 */
package com.tordarix.guanggai.ui.zz

import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hjq.base.HttpData
import com.hjq.base.MyFragment
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activity.CopyActivity
import com.tordarix.mvp.ipresent.OrderPresent
import com.tordarix.mvp.iview.OrderModel
import com.tordarix.mvp.iview.OrderView

/**
 * Bundle keys written by newInstance and read back in initView.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ZZPending3rdtemFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ZZPending3rdtemFragment : MyFragment<CopyActivity>(), OrderView {
    /**
     * Read from the arguments but not used by any query here; the list type is fixed in refresh().
     */
    var param1: String? = null
    var param2: String? = null
    var mAdapter: ZZPending3ndItemAdapter? = null
    var orderPresent: OrderPresent? = null

    override fun initView() {
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(_mContext)
        mAdapter = ZZPending3ndItemAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Created before initRefreshLayout so that the refresh it starts has a presenter to call.
        orderPresent = OrderPresent(this, mDisposable)

        initRefreshLayout()
    }
    /**
     * Each call attaches the header and listener and then calls autoRefresh, so the list loads as
     * soon as the view is set up.
     */
    fun initRefreshLayout() {
        val  refreshHeader = MaterialHeader(_mContext).setColorSchemeColors(ContextCompat.getColor(_mContext, R.color.themecolor)) // 下拉刷新控件
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.setRefreshHeader(refreshHeader)

        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh()
                // finishRefresh runs as soon as the request is sent, before its result arrives.
                requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.finishRefresh();//传入false表示刷新失败
            }

        })
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.autoRefresh();

    }

    fun refresh(){
        // Always the same query, whatever param1 and param2 hold.
        orderPresent?.getOrderList(_mContext, "77", "")
    }
    /**
     * Every action and every response code is treated as an order list; setList replaces all rows
     * rather than adding to them.
     */
    override fun <T> successAction(data: HttpData<T>, action: String) {
        mAdapter?.setList(data.data as MutableList<OrderModel>?)
    }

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
         * @return A new instance of fragment ZZPending3rdtemFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ZZPending3rdtemFragment().apply {
                // Stores the strings in the arguments Bundle so that initView can read them back
                // after the fragment is created.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
