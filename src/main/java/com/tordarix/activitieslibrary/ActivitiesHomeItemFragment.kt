/*
 * Shows a refreshable list of ActivityModel rows whose query and labels depend on the param2
 * argument. initView reads the arguments, then builds the adapter with param2 and sets its row
 * click. Each onResume sets up the refresh layout and auto-refreshes, which calls refresh().
 * refresh() picks an ActivityPresent query from param2, and the presenter returns results through
 * successAction, which pushes the list into the adapter.
 */
package com.tordarix.activitieslibrary

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.MyFragment
import com.hjq.base.utils.setRefreshData
import com.scwang.smartrefresh.header.MaterialHeader
import com.tordarix.mvp.ipresent.ActivityPresent
import com.tordarix.mvp.iview.ActivityModel
import com.tordarix.mvp.iview.ActivityView
import kotlinx.android.synthetic.main.fragment_activities_home_item.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ActivitiesHomeItemFragment : MyFragment<MyActivity>(), ActivityView {

    var param1: String? = null
    /**
     * Set only from the arguments in initView, so it must be read there before the adapter is
     * built and before any refresh.
     */
    var param2: String? = null
    var mAdapter: ActivitiesHomeItemAdapter? = null

    /**
     * Because the refresh setup and autoRefresh run here, the list reloads every time the fragment
     * returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        initRefreshLayout()
    }

    override fun getLayoutId(): Int = R.layout.fragment_activities_home_item

    override fun initView() {
        //获取参数
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        recyclerView?.layoutManager = LinearLayoutManager(_mContext)
        // Built after the arguments are read, so the adapter sees the real param2 and not null.
        mAdapter = ActivitiesHomeItemAdapter(param2)
        recyclerView?.adapter = mAdapter
        mAdapter?.setOnItemClickListener { _, _, position ->
            val intent = Intent()
            intent.setClass(_mContext, ActivitiesDetailsActivity::class.java)
            // For the two pending-payment param2 values the detail screen gets the item's
            // activityId; for all others it gets the item's id. activityPayId is always the item's
            // id.
            intent.putExtra("activityId",
                if ("员外已报名待付款活动" == param2 || "庄主参与已报名待付款" == param2) mAdapter?.getItem(position)?.activityId else mAdapter?.getItem(
                    position)?.id)
            intent.putExtra("activityPayId", mAdapter?.getItem(position)?.id)
            intent.putExtra("from", param2)
            intent.putExtra("actionType", "活动详情")
            startActivity(intent)
        }
    }

    /**
     * Module:初始化刷新控件
     */
    fun initRefreshLayout() {
        swipeLayout?.setRefreshHeader(
            MaterialHeader(_mContext).setColorSchemeColors(
                ContextCompat.getColor(
                    _mContext,
                    R.color.themecolor
                )
            )
        )
        // finishRefresh runs as soon as refresh() returns, not when successAction delivers the
        // data.
        swipeLayout?.setOnRefreshListener {
            refresh()
            swipeLayout?.finishRefresh()
        }
        // autoRefresh fires the listener set above, so the first load goes through refresh().
        swipeLayout?.autoRefresh()
    }

    /**
     * Module:刷新界面数据
     */
    fun refresh(
    ) {
        // A new presenter is built on each refresh, sharing this fragment's mDisposable.
        val activityPresent = ActivityPresent(this, mDisposable)
        // A param2 that matches no branch, including null, sends no request and leaves the list
        // unchanged.
        when (param2) {
            "庄主组织已完成活动" -> activityPresent.myFinishedActivity()
            "员外已报名待付款活动" -> activityPresent.waitPayActivity()
            "员外活动活动确认/进度" -> activityPresent.myActiveActivity()
            "员外活动待抢单活动" -> activityPresent.myGrobingActivity()
            "庄主组织抢单待确认活动" -> activityPresent.myGrobedActivity()
            "庄主组织报名与执行活动" -> activityPresent.myExecutingActivity()
            "庄主参与已完成活动" -> activityPresent.myPropressedActivity()
            "员外活动已完成活动" -> activityPresent.myCompleteActivity()
            "庄主参与已报名待付款" -> activityPresent.waitPayActivity()
            "庄主参与进度查询修改活动" -> activityPresent.myPropressActivity()
        }
    }


    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        // Only a code of 200 with a List payload updates the list; its elements are cast to
        // ActivityModel unchecked, and any other response is dropped.
        if (200 == data.code && data.data is List<*>) {
            val listData = data.data as MutableList<ActivityModel>
            mAdapter?.setRefreshData(recyclerView, listData)
        }
    }

    /**
     * Failures are ignored, so the list keeps its previous content.
     */
    override fun failedAction(errMessage: String?, action: String) {
    }

    override fun initData() {
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ActivitiesHomeItemFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ActivitiesHomeItemFragment().apply {
                // Both strings go into the arguments Bundle, which initView reads back.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
