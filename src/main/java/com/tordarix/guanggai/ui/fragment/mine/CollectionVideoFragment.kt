/*
 * Shows the user's collected videos in a three-column grid, with pull-to-refresh and paged
 * loading. initView creates the presenter and then sets up the adapter, the refresh header and the
 * load-more listener, in that order. Pull-to-refresh and load-more both send myCollectVideos
 * requests to the presenter. The presenter answers through successAction, which replaces or
 * appends rows depending on pageNumber. That page counter is the only paging state that refresh,
 * loadMore and successAction share.
 */
package com.tordarix.guanggai.ui.fragment.mine

import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hjq.base.HttpData
import com.hjq.base.MyFragment
import com.hjq.base.PAGESIZE
import com.hjq.base.VideoInfoModel
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activity.CopyActivity
import com.tordarix.library_videoinformation.VideoInformationDetailsActivity
import com.tordarix.mvp.ipresent.VideoPresent
import com.tordarix.mvp.iview.VideoListModel
import com.tordarix.mvp.iview.VideoView

class CollectionVideoFragment : MyFragment<CopyActivity>(),VideoView {
    var present: VideoPresent?=null
    var typeFrag:Int=0
    var mAdapter: EditTheProductAdapter?=null
    /**
     * Next page to request: refresh resets it to 1 and each successful response advances it, so
     * loadMore asks for the page after the last one received.
     */
    var pageNumber:Int=1
    companion object {
        @JvmStatic
        fun newInstance(position: Int): CollectionVideoFragment {
            val args = Bundle()
            args.putInt("type", position)
            val fragment = CollectionVideoFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_the_product
    }

    override fun initView() {
        arguments?.let {
            typeFrag=it.getInt("type")
        }
        // The presenter reports results back to this fragment through successAction and
        // failedAction, tagged with the action name.
        present= VideoPresent(this,mDisposable)
        // initAdapter must run before initLoadMore, because initLoadMore reaches the listener
        // through mAdapter and its safe call would silently skip while mAdapter is still null.
        initAdapter()
        initRefreshLayout()
        initLoadMore()



    }

    override fun initData() {
    }

    fun initLoadMore() {
        mAdapter?.loadMoreModule?.setOnLoadMoreListener { loadMore() }
    }
    fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.setRefreshHeader(
            MaterialHeader(_mContext).setColorSchemeColors(
            ContextCompat.getColor(_mContext, R.color.themecolor)
        ))
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh()

                // finishRefresh is called right after the request is sent, so the header closes
                // without waiting for the response.
                requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.finishRefresh();
            }
        })
        // autoRefresh fires the listener above, so the first page loads as soon as the view is set
        // up; initData adds nothing.
        requireView().findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.autoRefresh();

    }
    fun refresh() {
        pageNumber = 1
        // pageNumber is reset first so that successAction takes its replace branch for this
        // response.
        present?.myCollectVideos(1,PAGESIZE)
    }

    fun loadMore() {
        // Uses the current pageNumber, which the previous successful response has already
        // advanced.
        present?.myCollectVideos(pageNumber,PAGESIZE)
    }

    fun initAdapter() {
        mAdapter=EditTheProductAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcy_shop_list).layoutManager = GridLayoutManager(activity , 3)
        requireView().findViewById<RecyclerView>(R.id.rcy_shop_list).adapter = mAdapter
        // An empty list lets the grid exist before the first response arrives.
        val list = ArrayList<VideoInfoModel?>()
        mAdapter?.setList(list)
        // Opens the details screen for the tapped item and passes its id as "videoId"; rows
        // without an id were filtered out when they were loaded.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(_mContext, VideoInformationDetailsActivity::class.java).putExtra("videoId", mAdapter?.getItem(position)?.id)
            )       }
    }

    override fun <T> successAction(data: HttpData<T>, action: String) {
        when(action){
            "myCollectVideos"->{
                // Only code 200 is handled; any other code leaves the list and pageNumber
                // unchanged, with no message.
                if (200 == data.code) {
                    ( data.data as VideoListModel)?.let {
                        it.list.let {list->
                            if (1 == pageNumber) {
                                // first page replaces what an earlier load showed
                                list?.let { _ ->
                                    mAdapter?.let { adapter ->
                                        adapter.setList(list.filter { it?.id != null })

                                    }
                                }

                            } else {
                                // Pages after the first are appended after the rows already shown.
                                list?.let { _ ->
                                    mAdapter?.let { adapter ->
                                        adapter.addData(list.filter { it?.id != null })
                                    }
                                }
                            }
                        }
                        // The check counts the list before id filtering. For example, a page of 3
                        // items ends load-more, while a page of 10 marks it complete so the next
                        // page can load.
                        if ((it?.list?.size?:0)<4) {
                            mAdapter?.loadMoreModule?.loadMoreEnd(false)
                        } else {
                            mAdapter?.loadMoreModule?.loadMoreComplete()
                        }
                        // Advanced after every 200 response, even when the list is null.
                        pageNumber++
                    }
                }
            }
        }
    }

    /**
     * A failure only shows the message; pageNumber is not advanced, so the next load asks for the
     * same page again.
     */
    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
    }


}
