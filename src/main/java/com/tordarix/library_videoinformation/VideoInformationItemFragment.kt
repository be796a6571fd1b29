/*
 * Shows one category of videos in a two-column grid, loaded page by page through VideoPresent,
 * with pull-to-refresh, load-more, tap to open details and, when param3 is "我的视频", long-press
 * delete. initView reads the arguments, builds the presenter and adapter, wires load-more and then
 * the refresh layout, whose autoRefresh triggers the first request. The presenter reports back
 * through successAction, which tells list replies from delete replies by the action string.
 * pageNumber is shared between refresh, load-more and successAction: it is reset to 1 on refresh,
 * read by each request and incremented after every list reply.
 */
package com.tordarix.library_videoinformation

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.EmptyViewHelper
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.MyFragment
import com.hjq.base.dialog.AlertDialogFactory
import com.hjq.base.pay.RxBus
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tordarix.mvp.ipresent.VideoPresent
import com.tordarix.mvp.iview.VideoListModel
import com.tordarix.mvp.iview.VideoView

class VideoInformationItemFragment : MyFragment<MyActivity?>(), VideoView {
    var param1: String? = null
    /**
     * Passed as the last argument of both list requests.
     */
    var param2: String? = null
    /**
     * Selects the mode: "我的视频" switches to the user's own videos and enables delete.
     */
    var param3: String? = null

    var mAdapter: VideoInformationItemAdapter? = null
    var videoPresent: VideoPresent? = null

    /**
     * Page number sent with the next list request; starts at 1.
     */
    var pageNumber = 1


    /**
     * Replies with a code other than 200 are ignored. The two list actions fill the grid, and any
     * other action is treated as a delete whose position is parsed from the action string.
     */
    override fun <T> successAction(data: HttpData<T>, action: String) {
        if (200 == data.code) {
            if ("myVideosByType" == action || "videosByType" == action) {
                if (data.data is VideoListModel) {
                    val model: VideoListModel = data.data
                    // Page 1 replaces the contents; an empty or null first page clears the grid
                    // and shows the empty view on the RecyclerView.
                    if (1 == pageNumber) {
                        if (model.list != null && model.list!!.isNotEmpty()) {
                            mAdapter?.setList(model.list)
                        } else {
                            if (mAdapter != null) {
                                mAdapter!!.data?.clear()
                            }
                            mAdapter?.notifyDataSetChanged()
                            EmptyViewHelper.setErrEmpty(
                                view!!.findViewById(R.id.recyclerView),
                                "暂无相关数据"
                            )
                        }
                    } else {
                        // Later pages are appended; a null list adds nothing.
                        if (model.list != null) {
                            mAdapter?.addData(model.list!!)
                        }
                    }
                    // A page with fewer than 4 items ends load-more. For example, 3 items call
                    // loadMoreEnd, while a full page of 15 calls loadMoreComplete so scrolling can
                    // fetch again.
                    if ((if (model.list != null) model.list!!
                            .size else 0) < 4) {
                        mAdapter?.loadMoreModule?.loadMoreEnd()
                    } else {
                        mAdapter?.loadMoreModule?.loadMoreComplete()
                    }
                    // Incremented even when the page was empty, so the next load-more asks for the
                    // following page.
                    pageNumber++
                }
            } else {
                toast("视频删除成功")
                // for a delete request the action carries the removed item's position
                val number = action.toInt()
                if (mAdapter != null) {
                    mAdapter!!.data?.removeAt(number)
                }
                mAdapter?.notifyItemRemoved(number)
                val list = mAdapter?.data
                // Unless the removed row was the last one, the rows after it are rebound so their
                // positions stay correct. For example, deleting position 2 of 5 leaves 4 items, so
                // the range starts at 2 with a count of 2. Deleting position 4 leaves size 4,
                // which equals number, so this step is skipped.
                if (null == mAdapter || null == list || number != list.size) {
                    if (mAdapter != null) {
                        mAdapter!!.notifyItemRangeChanged(
                            number,
                            if (mAdapter!!.data != null) mAdapter!!.data!!.size - number else 0
                        )
                    }
                }
                // Deleting the last remaining video shows the empty view.
                if (mAdapter?.data != null && mAdapter!!.data!!.isEmpty()) {
                    mAdapter?.data?.clear()
                    mAdapter?.notifyDataSetChanged()
                    EmptyViewHelper.setErrEmpty(
                        view!!.findViewById(R.id.recyclerView),
                        "暂无相关数据"
                    )
                }
            }
        }
    }

    /**
     * Failures are ignored, with no message and no change to paging.
     */
    override fun failedAction(errMessage: String?, action: String) {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_news_information_item
    }

    /**
     * initLoadMore must follow initAdapter because mAdapter is null before it. initRefreshLayout
     * runs last because its autoRefresh starts the first load.
     */
    override fun initView() {
        if (arguments != null) {
            param1 = requireArguments().getString("param1")
            param2 = requireArguments().getString("param2")
            param3 = requireArguments().getString("param3")
        }

        videoPresent = VideoPresent(this, mDisposable);

        initAdapter()
        initLoadMore()
        initRefreshLayout()
        // Listens for Intents posted on RxBus. An actionType of "上传视频" re-runs initRefreshLayout,
        // which reloads page 1. Errors are swallowed, and the subscription is held in mDisposable.
        mDisposable!!.add(RxBus.getDefault().toFlowable(Intent::class.java).subscribe({ intent: Intent? ->
            if (intent != null) {
                val actionType = intent.getStringExtra("actionType")
                if ("上传视频" == actionType) {
                    initRefreshLayout()
                }
            }
        }) { throwable: Throwable? -> })
    }

    override fun initData() {
    }

    /**
     * Sets the themed header, installs the refresh listener and calls autoRefresh. autoRefresh
     * fires the listener, which calls refresh().
     */
    fun initRefreshLayout() {
        var swipeLayout: SmartRefreshLayout? = view!!.findViewById(R.id.swipeLayout)
        if (swipeLayout != null) {
            swipeLayout.setRefreshHeader(
                MaterialHeader(_mContext)
                    .setColorSchemeColors(ContextCompat.getColor(_mContext, R.color.themecolor))
            )
        }
        swipeLayout = view!!.findViewById(R.id.swipeLayout)
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    refresh()
                    // The refresh is finished right after the request is sent, not when its reply
                    // arrives.
                    val swipeLayout: SmartRefreshLayout? = view!!.findViewById(R.id.swipeLayout)
                    if (swipeLayout != null) {
                        swipeLayout.finishRefresh()
                    }
                }
            })
        }
        swipeLayout = view!!.findViewById(R.id.swipeLayout)
        if (swipeLayout != null) {
            swipeLayout.autoRefresh()
        }
    }

    /**
     * Restarts paging at page 1 with a page size of 15, choosing the request by param3.
     */
    fun refresh() {
        pageNumber = 1
        if ("我的视频" == param3) {
            videoPresent?.myVideosByType("", pageNumber, 15, param2)
        } else {
            videoPresent?.videosByType("", pageNumber, 15, param2)
        }
    }

    /**
     * Requests the current pageNumber, which successAction has already advanced past the last page
     * received.
     */
    fun initLoadMore() {
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
            if ("我的视频" == param3) {
                videoPresent?.myVideosByType("", pageNumber, 15, param2)
            } else {
                videoPresent?.videosByType("", pageNumber, 15, param2)
            }
        }
    }

    /**
     * Sets up the RecyclerView with two columns per row.
     */
    fun initAdapter() {
        val recyclerView: RecyclerView = view!!.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(_mContext, 2)
        mAdapter = VideoInformationItemAdapter()
        recyclerView.adapter = mAdapter

        // Opens the details screen with the tapped item's id, which is null if there is no item at
        // that position.
        mAdapter?.setOnItemClickListener{ adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            startActivity(
                Intent(_mContext, VideoInformationDetailsActivity::class.java).putExtra(
                    "videoId", mAdapter?.getItem(position)?.id
                )
            )

        }

        // Offers delete only in the "我的视频" mode. Returning true consumes the long press in every
        // mode.
        mAdapter?.setOnItemLongClickListener(object : OnItemLongClickListener {
            override fun onItemLongClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ): Boolean {
                if ("我的视频" == param3) {
                    AlertDialogFactory.createFactory(activity)
                        .getAlertDialog(
                            null, "确定删除该视频？",
                            "确定",
                            "取消",
                            object : AlertDialogFactory.OnClickListener {
                                override fun onClick(dialog: AlertDialog?, view: View?) {
                                    if (videoPresent != null) {
                                        // The row position is passed with the id; successAction
                                        // later reads the action as the position of the row to
                                        // remove.
                                        videoPresent!!.delVideo(mAdapter?.getItem(position)?.id, position)
                                    }
                                }
                            },
                            null
                        )
                }
                return true
            }
        })
    }

    companion object {
        /**
         * Stores the three strings under the keys that initView reads back.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String, param3: String): VideoInformationItemFragment {
            val fragment = VideoInformationItemFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            args.putString("param3", param3)
            fragment.setArguments(args)
            return fragment
        }
    }
}
