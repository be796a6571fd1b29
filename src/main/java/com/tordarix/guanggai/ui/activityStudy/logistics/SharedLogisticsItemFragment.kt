/*
 * Shows one category of shared logistics orders as a list that can be refreshed. newInstance
 * stores two label strings in the arguments. initView reads them, builds the presenter and the
 * adapter, and wires the refresh layout, whose pull or automatic refresh calls refresh().
 * refresh() picks one presenter request from the second label, and successAction either puts the
 * returned list into the adapter or shows an empty state. Tapping a row opens
 * SharingLogisticsDetailsActivity with the label, the row's id and its status.
 */
package com.tordarix.guanggai.ui.activityStudy.logistics

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.EmptyViewHelper
import com.hjq.base.HttpData
import com.hjq.base.MyFragment
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activity.CopyActivity
import com.tordarix.mvp.ipresent.LogisticsPresent
import com.tordarix.mvp.iview.DeliveryModel
import com.tordarix.mvp.iview.LogisticsView

/**
 * These are the Bundle keys for the two labels. The click handler reuses the same keys as Intent
 * extras, so the detail screen receives param1 as the category label and param2 as the order id.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 *@param1 指定 {物流}
 *@param2 指定 {我抢到的物流单、我发出的已抢物流单、我发出的待抢物流单、完成物流单}
 *
 */
class SharedLogisticsItemFragment : MyFragment<CopyActivity>(), LogisticsView {
    override fun getLayoutId(): Int = R.layout.fragment_yw_task_item

    /**
     * param1 is the category label; only "物流" makes refresh() send a request. param2 is the
     * sub-list label. Both stay null when the fragment has no arguments, and then refresh() sends
     * nothing.
     */
    var param1: String? = null
    var param2: String? = null

    /**
     * Both are null until initView runs. Every use goes through ?., so a call made before then is
     * skipped.
     */
    var present: LogisticsPresent? = null
    var mAdapter: SharedLogisticsItemAdapter? = null

    /**
     * Only code 200 counts as success; any other code shows the server message as a toast. All
     * four action branches handle the result the same way. A payload that is not an ArrayList is
     * ignored and the list stays as it was.
     */
    override fun <T> successAction(data: HttpData<T>, action: String) {
        if (200 == data.code) {
            when (action) {
                "myRobbedShipping" -> {
                    if (data.data is ArrayList<*>) {
                        val list: MutableList<DeliveryModel>? = data.data as MutableList<DeliveryModel>?
                        if (list != null && list.isNotEmpty()) {
                            // A non-empty result replaces the adapter contents as a whole.
                            // loadMoreEnd(true) marks the end with the footer hidden, because this
                            // fragment never requests another page.
                            mAdapter?.setNewData(list);
                            mAdapter?.loadMoreModule?.loadMoreEnd(true)
                        } else {
                            // On a null or empty result the old rows are cleared, so an earlier
                            // list does not linger after a refresh. Then the empty message
                            // "暂无相关数据" is shown over the RecyclerView.
                            mAdapter?.data?.clear()
                            mAdapter?.notifyDataSetChanged()
                            EmptyViewHelper.setErrEmpty(requireView().findViewById(R.id.recyclerView), "暂无相关数据")
                        }
                    }
                }
                "myShareShipping" -> {
                    if (data.data is ArrayList<*>) {
                        val list: MutableList<DeliveryModel>? = data.data as MutableList<DeliveryModel>?
                        if (list != null && list.isNotEmpty()) {
                            mAdapter?.setNewData(list);
                            mAdapter?.loadMoreModule?.loadMoreEnd(true)
                        } else {
                            mAdapter?.data?.clear()
                            mAdapter?.notifyDataSetChanged()
                            EmptyViewHelper.setErrEmpty(requireView().findViewById(R.id.recyclerView), "暂无相关数据")
                        }
                    }
                }
                "myFinishShipping" -> {
                    if (data.data is ArrayList<*>) {
                        val list: MutableList<DeliveryModel>? = data.data as MutableList<DeliveryModel>?
                        if (list != null && list.isNotEmpty()) {
                            mAdapter?.setNewData(list);
                            mAdapter?.loadMoreModule?.loadMoreEnd(true)
                        } else {
                            mAdapter?.data?.clear()
                            mAdapter?.notifyDataSetChanged()
                            EmptyViewHelper.setErrEmpty(requireView().findViewById(R.id.recyclerView), "暂无相关数据")
                        }
                    }
                }
                "myGrobShipping" -> {
                    if (data.data is ArrayList<*>) {
                        val list: MutableList<DeliveryModel>? = data.data as MutableList<DeliveryModel>?
                        if (list != null && list.isNotEmpty()) {
                            mAdapter?.setNewData(list);
                            mAdapter?.loadMoreModule?.loadMoreEnd(true)
                        } else {
                            mAdapter?.data?.clear()
                            mAdapter?.notifyDataSetChanged()
                            EmptyViewHelper.setErrEmpty(requireView().findViewById(R.id.recyclerView), "暂无相关数据")
                        }
                    }
                }
            }
        } else {
            toast(data.message)
        }

    }

    /**
     * A failed request only shows a toast; the rows already shown are kept.
     */
    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
    }

    /**
     * Sets the theme-colored Material header and hooks pull-to-refresh to refresh(). autoRefresh()
     * then starts a refresh as if the user had pulled, which fires the same listener, so the first
     * load also goes through refresh().
     */
    fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.apply {
            setRefreshHeader(
                MaterialHeader(_mContext).setColorSchemeColors(
                    ContextCompat.getColor(_mContext, R.color.themecolor)
                )
            )
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.run {
            setOnRefreshListener {
                refresh()
                // finishRefresh() runs right after the request is sent, so the spinner closes
                // without waiting for successAction or failedAction.
                this.finishRefresh()
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.apply {
            autoRefresh()
        }
    }

    /**
     * Maps the labels to one presenter call. For example, param1 "物流" with param2 "完成物流单" calls
     * myFinishShipping(). Any other param1, or a param2 that matches no branch, leaves the list
     * unchanged.
     */
    fun refresh() {
        when (param1) {
            "物流" -> {
                when (param2) {
                    "我抢到的物流单" -> {
                        present?.myGrobShipping()
                    }
                    "我发出的待抢物流单" -> {
                        present?.myShareShipping()
                    }
                    "我发出的已抢物流单" -> {
                        present?.myRobbedShipping()
                    }
                    "完成物流单" -> {
                        present?.myFinishShipping()
                    }
                }
            }


        }
    }

    override fun initView() {
        // This runs before the arguments, present and the adapter are set. refresh() reads all
        // three, so the refresh started by autoRefresh only finds them set if it fires after the
        // lines below.
        initRefreshLayout()
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        present = LogisticsPresent(this, mDisposable)
        // The adapter also receives the sub-list label.
        mAdapter = SharedLogisticsItemAdapter(param2)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(_mContext)
            adapter = mAdapter
        }
        // The load-more listener does nothing. With isEnableLoadMoreIfNotFullPage set to false,
        // load-more is not triggered while the rows do not fill the screen.
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {

        }
        mAdapter?.loadMoreModule?.isAutoLoadMore = true
        mAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false

        // Each known label passes its own label plus the tapped row's id and status. An unknown or
        // null label opens the detail screen with no extras.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            when (param2) {
                "我抢到的物流单" -> {
                    startActivity(Intent(_mContext, SharingLogisticsDetailsActivity::class.java)
                        .putExtra(ARG_PARAM1, "我抢到的物流单")
                        .putExtra(ARG_PARAM2, mAdapter?.getItem(position)?.id)
                        .putExtra("ShipState", mAdapter?.getItem(position)?.status)
                    )
                }
                "我发出的待抢物流单" -> {
                    startActivity(Intent(_mContext, SharingLogisticsDetailsActivity::class.java)
                        .putExtra(ARG_PARAM1, "我发出的待抢物流单")
                        .putExtra(ARG_PARAM2, mAdapter?.getItem(position)?.id)
                        .putExtra("ShipState", mAdapter?.getItem(position)?.status)
                    )

                }
                "我发出的已抢物流单" -> {
                    startActivity(Intent(_mContext, SharingLogisticsDetailsActivity::class.java)
                        .putExtra(ARG_PARAM1, "我发出的已抢物流单")
                        .putExtra(ARG_PARAM2, mAdapter?.getItem(position)?.id)
                        .putExtra("ShipState", mAdapter?.getItem(position)?.status)
                    )
                }
                "完成物流单" -> {
                    startActivity(Intent(_mContext, SharingLogisticsDetailsActivity::class.java)
                        .putExtra(ARG_PARAM1, "完成物流单")
                        .putExtra(ARG_PARAM2, mAdapter?.getItem(position)?.id)
                        .putExtra("ShipState", mAdapter?.getItem(position)?.status)

                    )
                }
                else -> {
                    startActivity(SharingLogisticsDetailsActivity::class.java)

                }

            }

        }
    }

    /**
     * Left empty because loading starts from the refresh layout in initView.
     */
    override fun initData() {

    }

    companion object {


        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SharedLogisticsItemFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
