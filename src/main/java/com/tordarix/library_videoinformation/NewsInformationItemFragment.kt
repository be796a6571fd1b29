/*
 * Shows a paged list of information items in a pull-to-refresh recycler view, and opens a details
 * screen when an item is tapped. initView reads the two arguments, builds the adapter, and then
 * sets up refresh and load-more; the refresh layout's autoRefresh sends the first request. Refresh
 * and load-more both request the current pageNumber through VideoPresent. The reply arrives in
 * successAction, which replaces or appends the list and then advances pageNumber.
 */
package com.tordarix.library_videoinformation

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.hjq.base.EmptyViewHelper
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.MyFragment
import com.hjq.base.VideoInfoModel
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tordarix.mvp.ipresent.VideoPresent
import com.tordarix.mvp.iview.VideoListModel
import com.tordarix.mvp.iview.VideoView

/**
 * Bundle keys that newInstance writes and initView reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class NewsInformationItemFragment : MyFragment<MyActivity>(), VideoView{

    /**
     * The next page to request. Refresh resets it to 1 and each accepted reply adds one, so after
     * the first page arrives it is 2 and load-more asks for page 2.
     */
    var pageNumber: Int = 1
    var param1: String? = null
    /**
     * Passed as the last argument of every list request. It stays null if the fragment was created
     * without arguments.
     */
    var param2: String? = null

    var mAdapter: NewsInformationItemAdapter? = null

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            NewsInformationItemFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun <T> successAction(data: HttpData<T>, action: String) {
        // A reply whose code is not 200, or whose payload is another type, is dropped without
        // touching the list or pageNumber.
        if(200 != data.code || data.data !is VideoListModel) {
            return
        }
        val info = data.data as VideoListModel
        // Page 1 comes from a refresh, so it replaces the whole list. A null or empty list clears
        // the adapter and shows an empty-state message on the recycler view instead.
        if(pageNumber == 1){
            if(info?.list?.size ?: 0 > 0){
                mAdapter?.setList(info?.list)
            }
            else{
                mAdapter?.data?.clear()
                mAdapter?.notifyDataSetChanged()
                EmptyViewHelper.setErrEmpty(requireView().findViewById(R.id.recyclerView), "暂无相关数据")
            }
        }else{
            // Later pages are appended after the items already shown.
            info?.list?.let { mAdapter?.addData(it) }
        }
        // fewer than 4 items means there is no further page
        if((info?.list?.size ?: 0) < 4){
            mAdapter?.loadMoreModule?.loadMoreEnd()
        }else{
            mAdapter?.loadMoreModule?.loadMoreComplete()
        }
        // Incremented after every accepted reply, including an empty first page.
        pageNumber++
    }

    override fun failedAction(errMessage: String?, action: String) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_news_information_item
    }

    override fun initView() {
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // The adapter must be created before initLoadMore, because the load-more listener is
        // attached through mAdapter and the safe call skips it while mAdapter is null.
        initAdapter()
        initRefreshLayout()
        initLoadMore()
    }

    override fun initData() {

    }

    fun initLoadMore(){
        // Each load-more asks for the current pageNumber with a page size of 15, filtered by
        // param2.
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
            VideoPresent(this, mDisposable).informationsByType("", pageNumber, 15, param2)
        }
    }

    fun initRefreshLayout(){
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.setRefreshHeader(MaterialHeader(_mContext).setColorSchemeColors(
            ContextCompat.getColor(
                _mContext, R.color.themecolor)));
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh()
                // Called as soon as refresh() returns, whenever successAction later runs.
                requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.finishRefresh()
            }

        })
        // Triggers onRefresh once during setup, which loads the first page.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.autoRefresh()
    }

    private fun refresh() {
        pageNumber = 1
        VideoPresent(this, mDisposable).informationsByType("", pageNumber, 15, param2)
    }

    fun initAdapter(){
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(_mContext)
        mAdapter = NewsInformationItemAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mAdapter?.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Sends the tapped item's content, name and id as the "value", "title" and
                // "informationId" extras.
                startActivity(
                    Intent(_mContext, NewsInformationDetailsActivity::class.java)
                    .putExtra("value", mAdapter?.getItem(position)?.content)
                    .putExtra("title", mAdapter?.getItem(position)?.name)
                    .putExtra("informationId", mAdapter?.getItem(position)?.id))
            }

        })
    }
}
