package com.tordarix.guanggai.ui.zz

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
 * Bundle keys written by newInstance and read back in initView.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ZZPending1stItemFragment : MyFragment<CopyActivity>(), OtherView {

    var param1: String? = null
    var param2: String? = null
    /**
     * Tab titles. Their size also sets the page count, so the tabs and pages stay in step.
     */
    var textList: ArrayList<String>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_zz_pending_1st
    }

    override fun initView() {
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // The order must match the createFragment positions and the getTabAt indexes in
        // successAction, which run 0 to 2.
        textList = arrayListOf("待出库订单", "自送货物流单", "共享物流单")
        requireView().findViewById<ViewPager2>(R.id.viewPager2).orientation =
            ViewPager2.ORIENTATION_HORIZONTAL //设置滑动方向
        requireView().findViewById<ViewPager2>(R.id.viewPager2).adapter =
            object : FragmentStateAdapter(this) {
                // A fresh fragment is built for each position, each given the same first argument
                // and a title naming its list. The adapter keeps and restores these pages.
                override fun createFragment(position: Int): Fragment {
                    return when (position) {
                        0 -> ZZPending1ItemFragment.newInstance("庄主端", "庄主端-待出库订单")
                        1 -> ZZPending2ItemFragment.newInstance("庄主端", "庄主端-自送货物流单")
                        2 -> ZZPending3ItemFragment.newInstance("庄主端", "庄主端-共享物流单")
                        else -> ZZPending1ItemFragment.newInstance("庄主端", "庄主端-自送货物流单")
                    }
                }

                override fun getItemCount(): Int {
                    // Returns 0 while textList is still null, so the pager shows no pages.
                    return textList?.size ?: 0
                }
            }
        //tabLayout和viewpager2关联
        TabLayoutMediator(
            requireView().findViewById<TabLayout>(R.id.tabLayout),
            requireView().findViewById<ViewPager2>(R.id.viewPager2), true
        ) { tab, position ->
            val view = View.inflate(_mContext, R.layout.tablayoutpoint, null)
            //提示红点
            val tvTitle = view?.findViewById<TextView>(R.id.tv_tab_title)
            val redPoint = view?.findViewById<TextView>(R.id.iv_tab_red)
            // Each badge starts hidden and changes only when successAction passes it a count.
            redPoint?.visibility = View.GONE
            // The position indexes textList directly; for example, position 1 gives "自送货物流单".
            tvTitle?.text = textList?.get(position)
            tab.customView = view
        }.attach()
    }

    /** The "红点提示" bus subscription of the last resume, replaced at the next one. */
    private var redPoint: Disposable? = null

    override fun onResume() {
        super.onResume()
        redPoint?.let { mDisposable.remove(it) }
        val otherPresent = OtherPresent(this, mDisposable)
        // Requests counts at once; the result comes back through successAction.
        otherPresent.todoCount()
        val disposable = RxBus.getDefault()
            .toFlowable(Intent::class.java)
            .subscribe(Consumer {
                // Every Intent posted on the bus arrives here, but only actionType "红点提示" causes a
                // recount. Errors go to the empty consumer below and are ignored.
                it?.let {
                    //更新待处理单据红点
                    if (it.getStringExtra("actionType") == "红点提示") {
                        otherPresent.todoCount()
                    }
                }
            }, Consumer {
            })
        mDisposable.add(disposable)
        redPoint = disposable
    }

    /**
     * Casts the reply to CountPointModel whatever the action is. It gives goodsWaitDelivery to tab
     * 0, shippingWaitSend1 to tab 1 and shippingWaitSend2 to tab 2. A missing tab or badge view is
     * skipped by the ?.let chains.
     */
    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        val countModel = data.data as CountPointModel
        //提示红点
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.customView?.let { view ->
            view.findViewById<TextView>(R.id.iv_tab_red)?.let {
                it.showRedPoint(countModel.goodsWaitDelivery)
            }
        }
        //提示红点
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.customView?.let { view ->
            view.findViewById<TextView>(R.id.iv_tab_red)?.let {
                it.showRedPoint(countModel.shippingWaitSend1)
            }
        }
        //提示红点
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)?.customView?.let { view ->
            view.findViewById<TextView>(R.id.iv_tab_red)?.let {
                it.showRedPoint(countModel.shippingWaitSend2)
            }
        }
    }

    /**
     * On failure the badges keep their last state.
     */
    override fun failedAction(errMessage: String?, action: String) {
    }

    override fun initData() {
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ZZPending1stItemFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

}
