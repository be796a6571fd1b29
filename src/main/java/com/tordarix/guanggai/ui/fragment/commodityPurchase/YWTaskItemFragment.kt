/*
 * Shows a single-page task list in a RecyclerView, fetched through TaskPresent using param1, and
 * opens a detail screen chosen by param2 when an item is tapped. initView reads the arguments,
 * creates the presenter and adapter, wires the list, and subscribes to RxBus. onResume and a
 * "发布任务刷新" bus event both call initRefreshLayout, whose auto-refresh calls refresh(). The result
 * arrives in successAction, which either replaces the adapter data or shows an empty view. Until
 * initView runs, present and mAdapter are null, so the ?. calls on them do nothing.
 */
package com.tordarix.guanggai.ui.fragment.commodityPurchase

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.EmptyViewHelper
import com.hjq.base.HttpData
import com.hjq.base.MyFragment
import com.hjq.base.pay.RxBus
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activity.CopyActivity
import com.tordarix.guanggai.ui.activityStudy.commodityPurchase.TaskDetailsToBeConfirmedActivity
import com.tordarix.guanggai.ui.yy.YYFeedBackActivity
import com.tordarix.mvp.ipresent.TaskPresent
import com.tordarix.mvp.iview.TaskModel
import com.tordarix.mvp.iview.TaskView

/**
 * Bundle keys written by newInstance and read back in initView.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [YWTaskItemFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class YWTaskItemFragment : MyFragment<CopyActivity>(), TaskView {
    /**
     * Both stay null when the fragment has no arguments; param1 is sent to getYWTaskAll and param2
     * is compared with the status strings in the click listener.
     */
    var param1: String? = null
    var param2: String? = null
    var present: TaskPresent? = null
    var mAdapter: YWTaskItemAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_yw_task_item
    }

    override fun initData() {
    }
    /**
     * Only code 200 is handled, so any other code leaves the list as it was. A non-empty list
     * replaces the adapter data outright, and loadMoreEnd(true) declares that no further page
     * exists. An empty or null list clears the rows and shows the "暂无相关数据" empty view. The cast is
     * unchecked and the action argument is ignored.
     */
    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        if (200 == data.code) {
            val list: MutableList<TaskModel>? = data.data as MutableList<TaskModel>?
            if (list != null && !list.isEmpty()) {
                mAdapter?.setNewData(list)
                mAdapter?.loadMoreModule?.loadMoreEnd(true)
            } else {
                mAdapter?.data?.clear()
                mAdapter?.notifyDataSetChanged()
                EmptyViewHelper.setErrEmpty(view!!.findViewById(R.id.recyclerView), "暂无相关数据")
            }
        }
    }

    override fun failedAction(errMessage: String?, action: String) {
    }
    /**
     * Each call sets the header again and replaces the refresh listener; autoRefresh then fires
     * that listener. finishRefresh is called as soon as refresh() returns.
     */
    fun  initRefreshLayout(){
        view!!.findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.setRefreshHeader(
            MaterialHeader(_mContext).setColorSchemeColors(ContextCompat.getColor(_mContext,R.color.themecolor)))
        view!!.findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.setOnRefreshListener {
            refresh()       // 自定义  刷新数据
            view!!.findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.finishRefresh()
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.swipeLayout)?.autoRefresh()

    }
    /**
     * Does nothing while present is still null, and passes param1 even when it is null.
     */
    fun refresh() {
        present?.getYWTaskAll(param1)
    }




    override fun initView() {
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        present = TaskPresent(this, mDisposable)
        mAdapter = YWTaskItemAdapter()

        // The load-more listener is empty, and isEnableLoadMoreIfNotFullPage = false stops
        // load-more from triggering when the rows do not fill the screen.
        mAdapter?.loadMoreModule?.setOnLoadMoreListener { }
        mAdapter?.loadMoreModule?.isAutoLoadMore = true
        mAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false


        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(_mContext)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            DividerItemDecoration(
                _mContext,
                DividerItemDecoration.VERTICAL
            )
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // 按任务状态打开对应的详情页
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            when(param2){
                "员外发布—发布待抢" -> { startActivity(
                    Intent(
                        activity,
                        TaskDetailsToBeConfirmedActivity::class.java
                    ).putExtra("id", mAdapter?.getItem(position)?.id)
                )}
                "员外发布—待确认" -> {  startActivity(
                    Intent(
                        activity,
                        TaskDetailsToBeConfirmedActivity::class.java
                    ).putExtra("id", mAdapter?.getItem(position)?.id)
                )}
                "员外发布—执行中" -> {
                    // Running and finished tasks open YYFeedBackActivity and pass the status as
                    // actionType. The two earlier statuses send only the id to
                    // TaskDetailsToBeConfirmedActivity. Any other param2 makes taps do nothing.
                    startActivity(
                        Intent(
                            activity,
                            YYFeedBackActivity::class.java
                        ).putExtra("id", mAdapter?.getItem(position)?.id) .putExtra("actionType", "员外发布—执行中")
                    )
                }
                "员外发布—已完成" -> {
                    startActivity(
                        Intent(
                            activity,
                            YYFeedBackActivity::class.java
                        ).putExtra("id", mAdapter?.getItem(position)?.id) .putExtra("actionType", "员外发布—已完成")
                    )
                }

            }

        }

        // The subscription is held in mDisposable, the same container handed to the presenter.
        // Only Intents whose actionType is "发布任务刷新" trigger a reload, and the empty error handler
        // swallows stream errors.
        mDisposable!!.add(RxBus.getDefault().toFlowable<Intent>(Intent::class.java)
            .subscribe({
                val actionType: String? = it.getStringExtra("actionType")
                if("发布任务刷新"==actionType){
                    //刷新数据
                    initRefreshLayout()

                }
            },{

            }))
    }

    /**
     * Reloads on every resume, so the list is fetched again when the user returns from a detail
     * screen.
     */
    override fun onResume() {
        super.onResume()
        //再次请求数据
        //刷新数据
        initRefreshLayout()

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            YWTaskItemFragment().apply {
                // The strings are stored as fragment arguments rather than fields, so they are
                // still available when the system re-creates the fragment.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
