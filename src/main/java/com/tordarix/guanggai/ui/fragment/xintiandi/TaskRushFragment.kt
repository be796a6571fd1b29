/*
 * Shows a pull-to-refresh list of tasks loaded through TaskPresent, and each row opens a detail
 * screen. initView reads the "type" argument, creates the presenter and attaches the adapter.
 * onResume then wires the refresh layout and starts an automatic refresh, which calls refresh()
 * and the presenter. Results return through successAction, which either fills the adapter or
 * clears it and shows an empty message.
 */
package com.tordarix.guanggai.ui.fragment.xintiandi

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.EmptyViewHelper
import com.hjq.base.HttpData
import com.hjq.base.MyFragment
import com.hjq.base.utils.DateTimeUtils
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activity.CopyActivity
import com.tordarix.guanggai.ui.activityStudy.xintiandi.TaskRushDetailActivity
import com.tordarix.mvp.ipresent.TaskPresent
import com.tordarix.mvp.iview.TaskModel
import com.tordarix.mvp.iview.TaskView
import java.text.ParseException

class TaskRushFragment : MyFragment<CopyActivity>(), TaskView {

    var typeFrag: Int = 0
    var present: TaskPresent? = null
    private var taskRushAdapter: TaskRushAdapter? = null

    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        // Responses whose code is not 200 are dropped without touching the adapter, so the rows
        // already shown stay.
        if (200 != data.code) return
        when (action) {
            "getFriendTaskList" ->
                if (data.data != null && (data.data as ArrayList<TaskModel>).isNotEmpty()) {
                    // A non-empty list replaces all rows. A null or empty list clears the rows and
                    // puts the empty message on the same RecyclerView.
                    taskRushAdapter?.setList(data.data as ArrayList<TaskModel>)
                } else {
                    // The backing list is cleared directly, so notifyDataSetChanged is needed to
                    // redraw the now empty list.
                    taskRushAdapter?.data?.clear()
                    taskRushAdapter?.notifyDataSetChanged()
                    EmptyViewHelper.setErrEmpty(requireView().findViewById(R.id.rcy_shop_list), "暂无相关数据")
                }
        }
    }

    /**
     * Failures change nothing, so the list keeps its current rows.
     */
    override fun failedAction(errMessage: String?, action: String) {
    }

    companion object {
        /**
         * The position is stored under "type", and initView reads it back into typeFrag.
         */
        @JvmStatic
        fun newInstance(position: Int): TaskRushFragment {
            val fragment = TaskRushFragment()
            val bundle = Bundle()
            bundle.putInt("type", position)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_the_product
    }

    override fun initView() {
        // Without arguments, typeFrag stays 0.
        if (arguments != null) {
            typeFrag = requireArguments().getInt("type")
        }
        present = TaskPresent(this, mDisposable)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rcy_shop_list)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        taskRushAdapter = TaskRushAdapter()
        recyclerView.adapter = taskRushAdapter
    }

    override fun initData() {

    }

    /**
     * This runs on every onResume. Each resume sets the header and listener again and starts
     * another autoRefresh.
     */
    fun initRefreshLayout() {
        (requireView().findViewById(R.id.swipeLayout) as SmartRefreshLayout?)?.setRefreshHeader(
            MaterialHeader(_mContext).setColorSchemeColors(ContextCompat.getColor(_mContext, R.color.themecolor)))
        (requireView().findViewById(R.id.swipeLayout) as SmartRefreshLayout?)?.setOnRefreshListener(object : OnRefreshListener {
            // The header is closed as soon as refresh() returns, without waiting for
            // successAction.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh()
                (requireView().findViewById(R.id.swipeLayout) as SmartRefreshLayout?)?.finishRefresh()
            }
        })
        (requireView().findViewById(R.id.swipeLayout) as SmartRefreshLayout?)?.autoRefresh()
    }

    fun refresh() {
        // Uses present!!, so initView must have run first. A typeFrag of 0 sends "true", and any
        // other value, such as 1, sends "false".
        present!!.getFriendTaskList(if (typeFrag == 0) "true" else "false")
    }

    override fun onResume() {
        super.onResume()
        initRefreshLayout()
    }

    /**
     * Declared inner so that row clicks can use the fragment's activity and startActivity.
     */
    inner class TaskRushAdapter : BaseQuickAdapter<TaskModel, BaseViewHolder>(R.layout.adapter_task_rush) {
        override fun convert(holder: BaseViewHolder, item: TaskModel) {
            // Only ParseException is caught, and it can come from the date formatting. If it is
            // thrown, the setters after that point in the chain are skipped for this row. A
            // feedbackCycle other than 5, 10, 15 or 30 gets the fallback label, and a feedbackWay
            // other than "1" or "1,2" gets the video label.
            try {
                holder.setText(
                    R.id.tv_price, "" + "${item.price}" + ""
                )
                    .setText(
                        R.id.tv_orderTime, DateTimeUtils.dealDateFormat(
                            item.createdAt
                        )
                    )
                    .setText(R.id.tv_fb_name, item.createdBy)
                    .setText(
                        R.id.tv_feedBackTime, when (item.feedbackCycle) {
                            "5" -> "每5天"
                            "10" -> "每10天"
                            "15" -> "每15天"
                            "30" -> "每30天"
                            else -> "随时随机"
                        }
                    )
                    .setText(
                        R.id.tv_feedBackStyle, when (item.feedbackWay) {
                            "1" -> "图片"
                            "1,2" -> "图片、视频"
                            else -> "视频"
                        }
                    )
                    .setText(R.id.tv_recl_name, item.name)

            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // This is set outside the try, so the row still opens TaskRushDetailActivity with
            // item.id after a parse failure.
            holder.getView<View>(R.id.ll_item).setOnClickListener {
                startActivity(
                    Intent(activity, TaskRushDetailActivity::class.java).putExtra(
                        "id",
                        item.id
                    )
                )
            }
        }

    }

}
