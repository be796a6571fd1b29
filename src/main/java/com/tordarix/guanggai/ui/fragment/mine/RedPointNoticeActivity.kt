/*
 * Shows a paged list of notices that can be pulled to refresh, extended by scrolling, deleted on
 * long press and opened into a detail screen chosen by category. initView wires up the list,
 * refresh header and listeners, and every load goes through loadData, which asks the presenter for
 * page pageNumber. Results come back in successAction, keyed by action name. pageNumber is shared
 * state: refresh and deletion reset it to 1, and each notice-list response advances it by one, so
 * the next load-more asks for the following page.
 */
package com.tordarix.guanggai.ui.fragment.mine

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager


import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.PAGESIZE
import com.hjq.base.dialog.AlertDialogFactory
import com.hjq.base.utils.setRefreshAndLoadMoreData
import com.scwang.smartrefresh.header.MaterialHeader
import com.tordarix.activitieslibrary.ActivitiesDetailsActivity
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activityStudy.logistics.SharingLogisticsDetailsActivity
import com.tordarix.guanggai.ui.activityStudy.xintiandi.TaskRushDetailActivity
import com.tordarix.library_order.OrderToBePaidDetailActivity
import com.tordarix.mvp.ipresent.OtherPresent
import com.tordarix.mvp.iview.NoticeListModel
import com.tordarix.mvp.iview.OtherView

import kotlinx.android.synthetic.main.activity_redpoint_notice.*

class RedPointNoticeActivity : MyActivity(), OtherView {
    var otherPresent: OtherPresent? = null
    var mAdapter: RedPointNoticeAdapter? = null

    // Page to request next; it is only advanced once a list response has arrived in successAction.
    var pageNumber = 1


    override fun getLayoutId(): Int {
        return R.layout.activity_redpoint_notice
    }

    override fun initView() {
        otherPresent = OtherPresent(this, mDisposable)

        mAdapter = RedPointNoticeAdapter()

        recyclerView.run {
            layoutManager = LinearLayoutManager(_mContext)
            addItemDecoration(DividerItemDecoration(_mContext, DividerItemDecoration.VERTICAL))
            adapter = mAdapter
        }
        initRefreshLayout()
        mAdapter?.loadMoreModule?.isAutoLoadMore = true
        // Keeps a short first page from immediately triggering a second request.
        mAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
           loadData()
        }

        //删除
        mAdapter?.setOnItemLongClickListener{ baseQuickAdapter, view, i ->
            AlertDialogFactory.createFactory(getActivity() as Context).getAlertDialog(
                null, "确定删除该消息吗？", "确定", "取消",
                object : AlertDialogFactory.OnClickListener {
                    override fun onClick(dialog: AlertDialog?, view: View?) {
                        otherPresent?.let {
                            // Falls back to "0" if the row cannot be found; the position i is
                            // passed along with the id.
                            val id = mAdapter?.getItem(i)?.id ?: "0"
                            it.removeNotice(id, i)
                        }
                    }
                }, null
            )
            // Returning true marks the long press as handled.
            return@setOnItemLongClickListener true
        }

        //详情
        mAdapter?.setOnItemClickListener{ baseQuickAdapter, view, i ->
            otherPresent?.let {
               // Marks the notice as read before navigating; the readNotice result is ignored in
               // successAction.
               val id=mAdapter?.data?.get(i)?.id
                it.readNotice(id)
            }
            val mIntent=Intent()
            // For example, category "2" opens logistics details with targetId under "param2"; any
            // other value sets no target class.
            when(mAdapter?.data?.get(i)?.category){
                "1"->{
                    mIntent.setClass(_mContext,OrderToBePaidDetailActivity::class.java)
                    mIntent.putExtra ("orderId",mAdapter?.data?.get(i)?.targetId)
                }
                "2"->{
                    mIntent.setClass(_mContext,SharingLogisticsDetailsActivity::class.java)
                    mIntent.putExtra("param2", mAdapter?.data?.get(i)?.targetId)
                }
                "3"->{
                    mIntent.setClass(_mContext, ActivitiesDetailsActivity::class.java)
                    mIntent.putExtra("activityId", mAdapter?.data?.get(i)?.targetId)
                    mIntent.putExtra("actionType","活动详情")
                }
                "4" ->{
                    mIntent.setClass(_mContext, TaskRushDetailActivity::class.java)
                    mIntent.putExtra("id", mAdapter?.data?.get(i)?.targetId)
                }
            }
            // With an unmatched category the intent has no component, so nothing is started.
            if (mIntent.component != null) startActivity(mIntent)
        }

    }

    override fun initData() {

    }

    fun initRefreshLayout() {
        swipeLayout?.setRefreshHeader(
            MaterialHeader(_mContext).setColorSchemeColors(
                ContextCompat.getColor(
                    _mContext,
                    R.color.themecolor
                )
            )
        )
        // Resets to page 1 so the list reloads from the start.
        swipeLayout?.setOnRefreshListener { refreshLayout ->
            pageNumber=1
            loadData()
            // The refresh animation is closed right away, without waiting for the response.
            refreshLayout.finishRefresh()
        }
        swipeLayout?.autoRefresh() //第一次进入触发自动刷新
    }

    private fun loadData() {
        otherPresent?.notices(pageNumber,PAGESIZE)
    }

    // Sends each presenter callback to a branch by its action name.
    override fun <T> successAction(data: HttpData<T>, action: String) {
        when(action){
            "removeNotice"->{
                toast("消息删除成功")
                // Reloads from page 1 so the deleted row drops out of the list.
                pageNumber=1
                loadData()
            }
            "readNotice"->{

            }
            else->{
                // Only a NoticeListModel payload updates the list; any other payload is ignored.
                if (data.data is NoticeListModel) {
                    val noticeListModel: NoticeListModel = data.data
                    // Receives the page that was just loaded, before pageNumber is incremented.
                    mAdapter?.setRefreshAndLoadMoreData(
                        recyclerView,
                        noticeListModel.list,
                        pageNumber
                    )
                    // For example, after a refresh loads page 1 this becomes 2, so the next
                    // load-more requests page 2.
                    pageNumber++
                }
            }

        }
    }

    override fun failedAction(errMessage: String?, action: String) {

    }
}
