/*
 * Builds a four-page tabbed screen of logistics order lists, where each page is a
 * SharedLogisticsItemFragment and each tab has a custom view with a title and a red count badge.
 * initView reads the arguments, fills the file-level textList with tab titles, builds the pages
 * and attaches the adapter and TabLayoutMediator. Each onResume asks OtherPresent for counts and
 * listens on RxBus so that a "红点提示" intent fetches them again. successAction writes the counts
 * into the badges of the first three tabs. This only works after initView has set the tabs' custom
 * views.
 */
package com.tordarix.guanggai.ui.activityStudy.logistics

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.hjq.base.HttpData
import com.hjq.base.MyFragment
import com.hjq.base.SpUtils
import com.hjq.base.pay.RxBus
import com.hjq.base.utils.showRedPoint
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activity.CopyActivity
import com.tordarix.mvp.ipresent.OtherPresent
import com.tordarix.mvp.iview.CountPointModel
import com.tordarix.mvp.iview.OtherView
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Keys that newInstance uses to store the two strings and initView uses to read them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * This is file-level, not per instance: each initView call replaces it, and the tab configurator
 * reads it by position, so it must hold at least as many entries as there are pages.
 */
var textList: ArrayList<String>? = null

class SharedLogisticsFragment : MyFragment<CopyActivity>(), OtherView {

    /**
     * Filled from arguments in initView; param1 equal to "庄主执行" picks scrollable tabs and skips
     * the stored-count preset of the badges.
     */
    var param1: String? = null
    var param2: String? = null

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SharedLogisticsFragment().apply {
                // Strings go into the arguments bundle rather than fields because the framework
                // restores arguments when it recreates the fragment.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_shared_logistics
    }


    override fun initView() {

        // requireView throws until the layout from getLayoutId has been inflated, so initView
        // depends on being called after that.
        val tabLayout = requireView().findViewById(R.id.tabLayout) as TabLayout
        requireView().findViewById<TextView>(R.id.tv_fabu).apply {
            setBackgroundResource(R.drawable.selector_button_study2)
            setOnClickListener { startActivity(CreateNewLogisticsActivity::class.java) }
        }
        // With no arguments, param1 stays null, which takes the fixed-tab branch.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)

        }
        val viewPager = requireView().findViewById(R.id.viewPager2) as ViewPager2
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        val listFragment = arrayListOf<Fragment>()
        // Both branches build the same four pages and titles. Only the tab mode differs:
        // scrollable for "庄主执行", fixed otherwise.
        if (param1 == "庄主执行") {
            textList = arrayListOf("我发出的待抢", "我抢到物流单", "完成物流单", "我发出的已抢")
            listFragment.add(
                SharedLogisticsItemFragment.newInstance(
                    "物流",
                    "我发出的待抢物流单"
                )
            )
            listFragment.add(
                SharedLogisticsItemFragment.newInstance(
                    "物流",
                    "我抢到的物流单"
                )
            )
            listFragment.add(
                SharedLogisticsItemFragment.newInstance(
                    "物流",
                    "完成物流单"
                )
            )
            listFragment.add(
                SharedLogisticsItemFragment.newInstance(
                    "物流",
                    "我发出的已抢物流单"
                )
            )
            tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        } else {
            textList = arrayListOf("我发出的待抢", "我抢到物流单", "完成物流单", "我发出的已抢")
            listFragment.add(
                SharedLogisticsItemFragment.newInstance(
                    "物流",
                    "我发出的待抢物流单"
                )
            )
            listFragment.add(
                SharedLogisticsItemFragment.newInstance(
                    "物流",
                    "我抢到的物流单"
                )
            )
            listFragment.add(
                SharedLogisticsItemFragment.newInstance(
                    "物流",
                    "完成物流单"
                )
            )
            listFragment.add(
                SharedLogisticsItemFragment.newInstance(
                    "物流",
                    "我发出的已抢物流单"
                )
            )
            tabLayout.tabMode = TabLayout.MODE_FIXED
        }


        // Hands back the prebuilt instances, so the page count is always listFragment.size, which
        // is four here.
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return listFragment.size
            }

            override fun createFragment(position: Int): Fragment {
                // Position runs from 0 to 3, matching the four entries added above.
                return listFragment[position]
            }
        }
        // Passing true for autoRefresh makes the mediator rebuild the tabs, and run this lambda
        // again for each position, when the adapter's data changes.
        TabLayoutMediator(
            tabLayout, requireView().findViewById(R.id.viewPager2), true
        ) { tab, position ->
            val tabView: View? = View.inflate(
                _mContext,
                R.layout.tablayoutpoint, null
            )
            // successAction later finds iv_tab_red inside these custom views, so the badge id must
            // stay in tablayoutpoint.
            val title = tabView?.findViewById(R.id.tv_tab_title) as TextView?
            val red = tabView?.findViewById(R.id.iv_tab_red) as TextView?
            title?.text = textList?.get(position)
            // Only the non-owner tabs preset the red point from the stored count
            if (param1 != "庄主执行") {
                // Position 1 shows the count saved under "庄主抢到的物流单红点", defaulting to 0. Positions
                // 0, 2 and 3 start with the badge hidden.
                when (position) {
                    0 -> {
                        red?.visibility = View.GONE
                    }
                    1 -> {
                        red?.text = SpUtils.getInt(_mContext, "庄主抢到的物流单红点", 0).toString()
                    }
                    else -> {
                        red?.visibility = View.GONE
                    }
                }
            }


            tab.customView = tabView
        }.attach()
    }
    override fun initData() {}

    /** The "红点提示" bus subscription of the last resume. */
    private var redPoint: Disposable? = null

    override fun onResume() {
        super.onResume()
        // Fetches the counts on every resume. The "红点提示" bus subscription of the last resume is
        // replaced, so one stays in mDisposable.
        redPoint?.let { mDisposable.remove(it) }
        // A new presenter is built on each resume and given mDisposable. The bus consumer below
        // captures this presenter, so refresh requests go through the latest one.
        val presenter = OtherPresent(this, mDisposable)
        presenter.todoCount()
        // Intents whose "actionType" extra is not "红点提示", and null intents, are ignored. An error
        // ends this subscription with nothing logged, and the next resume subscribes again.
        var disposable: Disposable = RxBus.getDefault()
            .toFlowable(Intent::class.java)
            .subscribe(Consumer { intent: Intent? ->
                if (intent != null && "红点提示" == intent.getStringExtra("actionType")) {
                    presenter.todoCount()
                }
            }, Consumer<Throwable> {
            })

        mDisposable.add(disposable)
        // Remembered so the next onResume can remove this subscription before adding a new one.
        redPoint = disposable
    }

    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        // Any response other than code 200 with a CountPointModel payload is dropped. action is
        // not checked, so any such successful response updates the badges.
        val countPointModel = (if (200 == data.code) data.data as? CountPointModel else null) ?: return
        // Both branches make the same updates: tab 0 gets shippingWaitGrob, tab 1 gets
        // grobShipping, tab 2 gets 0, and tab 3 is left alone. For example, shippingWaitGrob 3
        // passes 3 to tab 0's badge.
        if (param1 != "庄主执行") {
            requireView().findViewById<TabLayout>(R.id.tabLayout)
                .getTabAt(0)?.customView?.findViewById<TextView>(R.id.iv_tab_red)?.showRedPoint(
                    countPointModel.shippingWaitGrob
                )
            requireView().findViewById<TabLayout>(R.id.tabLayout)
                .getTabAt(1)?.customView?.findViewById<TextView>(R.id.iv_tab_red)?.showRedPoint(
                    countPointModel.grobShipping
                )
            requireView().findViewById<TabLayout>(R.id.tabLayout)
                .getTabAt(2)?.customView?.findViewById<TextView>(R.id.iv_tab_red)?.showRedPoint(
                    0
                )

        } else {
            requireView().findViewById<TabLayout>(R.id.tabLayout)
                .getTabAt(0)?.customView?.findViewById<TextView>(R.id.iv_tab_red)?.showRedPoint(
                    countPointModel.shippingWaitGrob
                )
            requireView().findViewById<TabLayout>(R.id.tabLayout)
                .getTabAt(1)?.customView?.findViewById<TextView>(R.id.iv_tab_red)?.showRedPoint(
                    countPointModel.grobShipping
                )
            requireView().findViewById<TabLayout>(R.id.tabLayout)
                .getTabAt(2)?.customView?.findViewById<TextView>(R.id.iv_tab_red)?.showRedPoint(
                    0
                )

        }
    }

    /**
     * On failure the badges keep whatever they showed before.
     */
    override fun failedAction(errMessage: String?, action: String) {}
}
