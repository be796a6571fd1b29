/*
 * Shows one tab of activities as a refreshable list and loads its data through ActivityPresent.
 * Results come back through the ActivityView callbacks successAction and failedAction. Control
 * runs: initView reads the arguments and sets up the list, then initRefreshLayout calls
 * autoRefresh. That leads to onRefresh, then refresh, which picks a request by param2, and a
 * code-200 list reply fills mAdapter. Tapping a row opens ActivitiesDetailsActivity with the
 * item's id and a detail type taken from its category.
 */
package com.tordarix.activitieslibrary

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.MyFragment
import com.hjq.base.utils.setRefreshAndLoadMoreData
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tordarix.mvp.ipresent.ActivityPresent
import com.tordarix.mvp.iview.ActivityModel
import com.tordarix.mvp.iview.ActivityView

/**
 * Bundle keys shared by newInstance, which writes them, and initView, which reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * 周边活动
 */
class AroundActivityItemFragment : MyFragment<MyActivity>(), ActivityView {
    override fun getLayoutId(): Int = R.layout.fragment_around_activity_item
    var param1: String? = null
    var param2: String? = null
    var textList: ArrayList<String>? = null
    var mAdapter: AroundActivityItemAdapter? = null
    override fun initView() {
        // Arguments must be read before initRefreshLayout runs, because its auto refresh calls
        // refresh(), which branches on param2.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(_mContext)
        mAdapter = AroundActivityItemAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Runs after mAdapter is attached, since the refresh it starts ends in successAction
        // writing into mAdapter.
        initRefreshLayout()


        // Scrolling near the end fires load more by itself, but not while the list is shorter than
        // one page.
        mAdapter?.loadMoreModule?.isAutoLoadMore = true
//打开或关闭当内容不满一页时是否可以上拉加载更多功能
        mAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false


        mAdapter?.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {


            }
        })

        mAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent = Intent()
                intent.setClass(_mContext, ActivitiesDetailsActivity::class.java)
                intent.putExtra("activityId", mAdapter?.getItem(position)?.id)
                intent.putExtra("from", "新天地")
                // Category "1" maps to 组团活动详情; any other value, including null, maps to 专团活动详情.
                if (mAdapter?.getItem(position)?.category != "1"){
                    intent.putExtra("actionType", "专团活动详情")
                }else intent.putExtra("actionType", "组团活动详情")
                startActivity(intent)
            }
        })
    }

    override fun initData() {
    }


    fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)
            ?.setRefreshHeader(
                MaterialHeader(_mContext).setColorSchemeColors(
                    ContextCompat.getColor(
                        _mContext, R.color.themecolor
                    )
                )
            )
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)
            ?.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    refresh()
                    it.finishRefresh()
                }
            })
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)
            ?.autoRefresh()
    }

    /**
     * 网络请求
     */
    fun refresh() {
        // For example, "好友活动" calls friendActivitys(), "专团活动" calls aroundActivitys("2"), and
        // anything else, such as "组团活动" or null, calls aroundActivitys("1").
        when (param2) {
            "好友活动" -> {
                // Each refresh builds a new presenter that shares this fragment's mDisposable.
                ActivityPresent(this, mDisposable).friendActivitys()
            }
            "专团活动" -> {
                ActivityPresent(this, mDisposable).aroundActivitys("2")
            }

            else -> ActivityPresent(this, mDisposable).aroundActivitys("1")
        }
    }


    companion object {
        /**
         * Gives Java callers a static newInstance, so they need not go through Companion.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AroundActivityItemFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun <T> successAction(data: HttpData<T>, action: String) {
        // Replies with another code or a non-list payload are dropped without feedback. The
        // element type is not checked before the cast to ActivityModel.
        if (200 == data.code && data.data is List<*>) {
            mAdapter?.setRefreshAndLoadMoreData(
                requireView().findViewById<RecyclerView>(R.id.recyclerView),
                data.data as MutableList<ActivityModel>,
                1
            )
        }

    }

    override fun failedAction(errMessage: String?, action: String) {
        // Failures are only shown as a toast, and the list keeps whatever it held before.
        toast(errMessage)
    }
}
