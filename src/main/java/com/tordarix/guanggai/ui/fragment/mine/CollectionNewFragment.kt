/*
 * Fragment listing the user's collected items: a pull to refresh asks VideoPresent for page 1 of
 * myCollectInformations, and the presenter answers through successAction, which replaces the
 * adapter's rows. initRefreshLayout calls autoRefresh, so the first load starts without any user
 * action. Tapping a row opens NewsInformationDetailsActivity with that item's id and name.
 */
package com.tordarix.guanggai.ui.fragment.mine

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.hjq.base.HttpData
import com.hjq.base.MyFragment
import com.hjq.base.PAGESIZE
import com.scwang.smartrefresh.header.MaterialHeader
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activity.CopyActivity
import com.tordarix.library_videoinformation.NewsInformationDetailsActivity
import com.tordarix.mvp.ipresent.VideoPresent
import com.tordarix.mvp.iview.VideoListModel
import com.tordarix.mvp.iview.VideoView
import kotlinx.android.synthetic.main.fragment_edit_the_product.*

class CollectionNewFragment : MyFragment<CopyActivity>(), VideoView {
    // Filled from the "type" argument that newInstance writes, and stays 0 when the fragment has
    // no arguments.
    var typeFrag = 0
    var pageNumber = 1
    var present: VideoPresent? = null
    var mAdapter: CollectionNewAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_the_product
    }

    override fun initView() {
        initRefreshLayout()
        val bundle = arguments
        if (null != bundle) {
            typeFrag = arguments!!.getInt("type")
        }
        // The presenter shares mDisposable, so its requests are tracked with this fragment's own
        // subscriptions.
        present = VideoPresent(this, mDisposable)
        initAdapter()
        initRefreshLayout()
        initLoadMore()
    }

    override fun initData() {

    }

    fun initAdapter() {

        rcy_shop_list?.layoutManager = LinearLayoutManager(activity)
        mAdapter = CollectionNewAdapter()
        rcy_shop_list!!.adapter = mAdapter
        // The item is read again from mAdapter by position; its id and name are sent as the
        // informationId and title extras.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            startActivity(
                    Intent(_mContext, NewsInformationDetailsActivity::class.java)
                            .putExtra("informationId", mAdapter?.getItem(position)?.id)
                            .putExtra("title", mAdapter?.getItem(position)?.name)
            )
        }
    }

    fun initRefreshLayout() {
        var headerView = MaterialHeader(_mContext)
        headerView.setColorSchemeColors(ContextCompat.getColor(_mContext, R.color.themecolor))
        swipeLayout.setRefreshHeader(headerView)
        // finishRefresh runs right after the request starts, so the spinner stops without waiting
        // for the reply.
        swipeLayout.setOnRefreshListener {
            refresh()
            it.finishRefresh()
        }
        swipeLayout?.autoRefresh()
    }

    fun initLoadMore() {
    }

    // Each refresh goes back to page 1 and asks for PAGESIZE items.
    fun refresh() {
        pageNumber = 1
        present?.myCollectInformations(pageNumber, PAGESIZE)
    }

    // Only a reply with code 200 and a VideoListModel payload changes the list; setList swaps out
    // every row, so after a refresh only the first page is shown.
    override fun <T> successAction(data: HttpData<T>, action: String) {
        if (200 == data.code) {
            if (data.data is VideoListModel) {
                val videoListModel = data.data
                mAdapter?.setList(videoListModel?.list)
            }

        }
    }

    override fun failedAction(errMessage: String?, action: String) {

    }


    companion object {
        @JvmStatic
        fun newInstance(position: Int): CollectionNewFragment {
            val args = Bundle()
            args.putInt("type", position)
            val fragment = CollectionNewFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
