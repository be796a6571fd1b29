/*
 * Shows one filtered list of task records in a pull-to-refresh RecyclerView, with the filter
 * chosen by the two string arguments that newInstance stores. initView reads those arguments,
 * builds the presenter and adapter, routes item clicks to detail screens and subscribes to an
 * RxBus event. onResume then starts an automatic refresh. refresh maps the argument pair to a
 * status code and asks TaskPresent for tasks, and the reply comes back through successAction or
 * failedAction. present stays null until initView runs, so a refresh before that does nothing.
 */
package com.tordarix.guanggai.ui.fragment.task

import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager


import com.hjq.base.EmptyViewHelper
import com.hjq.base.HttpData
import com.hjq.base.MyFragment
import com.hjq.base.pay.RxBus
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activity.CopyActivity
import com.tordarix.guanggai.ui.activityStudy.commodityPurchase.TaskDetailsToBeConfirmedActivity
import com.tordarix.guanggai.ui.activityStudy.task.ZZFeedBackActivity
import com.tordarix.mvp.ipresent.TaskPresent
import com.tordarix.mvp.iview.TaskModel
import com.tordarix.mvp.iview.TaskView

import kotlinx.android.synthetic.main.fragment_yw_task_item.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ZZTaskItemFragment : MyFragment<CopyActivity>(), TaskView {

    /**
     * param1 selects which presenter call refresh makes, and param2 selects the status code and
     * the click target. Both stay null when the fragment is created without arguments.
     */
    var param1: String? = null
    var param2: String? = null
    var mAdapter: ZZTaskItemAdapter? = null
    var present: TaskPresent? = null

    override fun <T> successAction(data: HttpData<T>, action: String) {
        // Only code 200 counts as success. Any other code shows the server message as a toast.
        if (200 == data.code) {
            when (action) {
                "getZWFBTaskAll", "getZWZXTaskAll" -> {
                    val dataList: MutableList<TaskModel?>? = data.data as MutableList<TaskModel?>?
                    if (dataList?.isNotEmpty() == true) {
                        // A non-empty reply replaces the whole list and ends load-more at once,
                        // because each request returns the full list for one status.
                        mAdapter?.setNewData(dataList)
                        mAdapter?.loadMoreModule?.loadMoreEnd(true)
                    } else {
                        // An empty or null reply first clears the old rows and then shows the
                        // empty view, so no tasks from an earlier load stay on screen.
                        mAdapter?.data?.clear()
                        mAdapter?.notifyDataSetChanged()
                        EmptyViewHelper.setErrEmpty(recyclerView, "暂无相关数据")
                    }
                }

            }
        } else {
            toast(data.message)
        }
    }

    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
    }


    fun initRefreshLayout() {
        swipeLayout?.setRefreshHeader(
            MaterialHeader(_mContext)
                .setColorSchemeColors(ContextCompat.getColor(_mContext, R.color.themecolor))
        )
        // finishRefresh runs right after the request starts, not when the reply arrives, so the
        // header stops spinning before the data lands.
        swipeLayout?.setOnRefreshListener(OnRefreshListener { refreshLayout ->
            refresh()
            swipeLayout?.finishRefresh()
        })

        // autoRefresh fires the listener set above, which calls refresh.
        swipeLayout?.autoRefresh()
    }

    fun refresh() {
        // Any param1 other than the execute value, including null, goes to the publish call. For
        // example, param2 "庄主发布-待确认" sends "88", and an unmatched param2 falls back to "6".
        when (param1) {
            "庄主执行" -> {
                present?.getZWZXTaskAll(
                    when (param2) {
                        "庄主执行-需要反馈执行" -> "5"
                        "庄主执行-抢单待确认" -> "88"
                        "庄主执行-已完成" -> "66"
                        else -> "6"
                    }
                )
            }

            else -> {
                present?.getZWFBTaskAll(
                    when (param2) {
                        "庄主发布-发布待抢" -> "2"
                        "庄主发布-执行中" -> "5"
                        "庄主发布-待确认" -> "88"
                        "庄主发布-已完成" -> "66"
                        else -> "6"
                    }
                )
            }
        }
    }


    override fun getLayoutId(): Int = R.layout.fragment_yw_task_item

    override fun initData() {
    }

    override fun initView() {
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

        // The presenter shares mDisposable, so its requests live in the same container as the bus
        // subscription.
        present = TaskPresent(this, mDisposable)

        mAdapter = ZZTaskItemAdapter()
        recyclerView.layoutManager = LinearLayoutManager(_mContext)
        recyclerView.addItemDecoration(DividerItemDecoration(_mContext, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = mAdapter
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {

        }
        mAdapter?.loadMoreModule?.isAutoLoadMore = true
        // With this flag false, the load-more footer stays hidden while the list is shorter than
        // the screen.
        mAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        // The click target depends on param2. A param2 that matches none of these cases opens
        // nothing. The id extra comes from the clicked item and is null if getItem returns null.
        mAdapter?.setOnItemClickListener { _, _, position ->
            when (param2) {
                "庄主执行-抢单待确认" -> {
                    startActivity(Intent(activity, ZZConfirmTaskActivity::class.java).putExtra("id", mAdapter?.getItem(position)?.id).putExtra("type", param2))
                }

                "庄主执行-需要反馈执行" ->
                    startActivity(Intent(activity, ZZFeedBackActivity::class.java).putExtra("id", mAdapter?.getItem(position)?.id).putExtra("actionType", param2))

                "庄主发布-发布待抢" ->
                    startActivity(Intent(activity, TaskDetailsToBeConfirmedActivity::class.java).putExtra("id", mAdapter?.getItem(position)?.id))

                "庄主发布-待确认" ->
                    startActivity(Intent(activity, TaskDetailsToBeConfirmedActivity::class.java).putExtra("id", mAdapter?.getItem(position)?.id))

                "庄主执行-已完成" ->
                    startActivity(Intent(activity, ZZFeedBackActivity::class.java).putExtra("id", mAdapter?.getItem(position)?.id).putExtra("actionType", param2))

                "庄主发布-执行中" ->
                    startActivity(Intent(activity, ZZFeedBackActivity::class.java).putExtra("id", mAdapter?.getItem(position)?.id).putExtra("actionType", "庄主发布-执行中"))

                "庄主发布-已完成" ->
                    startActivity(Intent(activity, ZZFeedBackActivity::class.java).putExtra("id", mAdapter?.getItem(position)?.id).putExtra("actionType", "庄主发布-已完成"))
            }


        }

        // Any Intent posted on RxBus with actionType "发布任务刷新" reruns initRefreshLayout and so
        // reloads the list. Errors from the stream are ignored.
        val subscribe = RxBus.getDefault().toFlowable(Intent::class.java).subscribe({
            if ("发布任务刷新" == it.getStringExtra("actionType")) {
                initRefreshLayout()
            }
        }, { })
        mDisposable.add(subscribe)


    }

    override fun onResume() {
        super.onResume()

        // The list refreshes on every resume, so it reloads after returning from a detail screen.
        initRefreshLayout()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ZZTaskItemFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ZZTaskItemFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
