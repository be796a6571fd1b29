/*
 * Hosts four activity lists in swipeable pages under a tab strip whose custom tabs carry red count
 * badges. initView builds the pages and titles, links the tabs to the pages, opens the publish
 * screen from the publish button, and listens on RxBus for refresh signals. Counts are requested
 * through OtherPresent on every resume and whenever a matching bus Intent arrives. The result
 * comes back through successAction, which writes the numbers into the tab badges by position.
 */
package com.tordarix.activitieslibrary.yy

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.MyFragment
import com.hjq.base.pay.RxBus
import com.hjq.base.utils.showRedPoint
import com.tordarix.activitieslibrary.ActivitiesHomeItemFragment
import com.tordarix.activitieslibrary.R
import com.tordarix.mvp.ipresent.OtherPresent
import com.tordarix.mvp.iview.CountPointModel
import com.tordarix.mvp.iview.OtherView
import io.reactivex.disposables.Disposable

class YYActivitiesHomeFragment : MyFragment<MyActivity>(), OtherView{
    override fun getLayoutId(): Int {
        return R.layout.fragment_yy_activities_home
    }

    override fun initData() {

    }

    override fun initView() {
        requireView().findViewById<ViewPager2>(R.id.viewPager2).orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // Pages, titles and badges are matched by index: page i takes textList[i] as its tab label
        // and tab i's badge in successAction, so all three must stay in the same order.
        val list = ArrayList<Fragment>()
        val textList = arrayListOf("待抢单活动", "已报名待付款", "活动确认进度", "已完成活动")
        list.add(ActivitiesHomeItemFragment.newInstance("员外活动", "员外活动待抢单活动"))
        list.add(ActivitiesHomeItemFragment.newInstance("员外活动", "员外已报名待付款活动"))
        list.add(ActivitiesHomeItemFragment.newInstance("员外活动", "员外活动活动确认/进度"))
        list.add(ActivitiesHomeItemFragment.newInstance("员外活动", "员外活动已完成活动"))
        // Passing this ties the adapter to this fragment's child fragment manager and lifecycle.
        requireView().findViewById<ViewPager2>(R.id.viewPager2).adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return list.size
            }

            // Returns the prebuilt instance at position, so each page keeps its newInstance arguments.
            override fun createFragment(position: Int): Fragment {
                return list.get(position)
            }
        }
        // With autoRefresh set to true, the mediator rebuilds every tab when the adapter reports
        // changes. That also recreates the custom views and their badges.
        TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.tabLayout), requireView().findViewById<ViewPager2>(R.id.viewPager2), true) { tab, i ->
            val root = View.inflate(_mContext, R.layout.tablayoutpoint, null)
            val tab_title: TextView? = root?.findViewById(R.id.tv_tab_title)
            val tab_red: TextView? = root?.findViewById(R.id.iv_tab_red)
            tab_title?.text = textList.get(i)
            tab.customView = root
        }.attach()

        requireView().findViewById<TextView>(R.id.tv_fabu).setOnClickListener {

            // Launches through the host activity. If the fragment is detached, activity is null
            // and the safe call does nothing.
            activity?.startActivity(Intent(_mContext, YYPublishActivityActivity::class.java))

        }
        /** 监听红点刷新 */
        val disposable: Disposable = RxBus.getDefault().toFlowable(Intent::class.java).subscribe({
            // Only Intents whose actionType extra equals this marker trigger a recount. Other
            // Intents on the bus are ignored, and the empty error handler drops stream errors.
            if (it != null && "红点提示" == it.getStringExtra("actionType")) {
                OtherPresent(this@YYActivitiesHomeFragment, mDisposable).todoCount()
            }
        }, {})
        // The subscription goes into mDisposable, the same container handed to each OtherPresent,
        // so it is tracked together with the count requests.
        mDisposable.add(disposable)

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so counts refresh whenever the page returns.
        OtherPresent(this@YYActivitiesHomeFragment, mDisposable).todoCount()
    }

    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        // The action tag is not checked. Any success whose data is a CountPointModel updates the
        // badges, and any other result returns without touching them.
        val countPointModel = data.data as? CountPointModel ?: return
        // For example, with activityWaitGrob 3 and activityConfirmProgress 1, showRedPoint
        // receives 3 for the first tab, 0 for the second, 1 for the third and 0 for the fourth.
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.customView
            ?.findViewById<TextView>(R.id.iv_tab_red)
            ?.let {
                    badge -> badge.showRedPoint(countPointModel.activityWaitGrob)
            }
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.customView
            ?.findViewById<TextView>(R.id.iv_tab_red)
            ?.let {
                    badge -> badge.showRedPoint(0)
            }
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)?.customView
            ?.findViewById<TextView>(R.id.iv_tab_red)
            ?.let {
                    badge -> badge.showRedPoint(countPointModel.activityConfirmProgress)
            }
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)?.customView
            ?.findViewById<TextView>(R.id.iv_tab_red)
            ?.let {
                    badge -> badge.showRedPoint(0)
            }
    }

    /**
     * A failed request leaves the badges as they were.
     */
    override fun failedAction(errMessage: String?, action: String) {
    }

}
