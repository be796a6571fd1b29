/*
 * Builds a ViewPager2 of task pages with one page per tab, chooses the tab set from param1, and
 * binds the pager to the TabLayout so labels and swipes stay in step.
 */
package com.tordarix.guanggai.ui.fragment.task

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.hjq.base.MyFragment
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activity.CopyActivity

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * 庄主's tasks in tabs by state; param1 "庄主执行" lists the tasks he grabbed, "庄主发布" those he
 * published. Each tab is a ZZTaskItemFragment labelled "<param1>-<tab>".
 */
class ZZTaskFragment : MyFragment<CopyActivity>() {

    override fun getLayoutId(): Int = R.layout.fragment_zz_task

    override fun initView() {
        // A missing argument becomes an empty string, which falls to the four publish tabs.
        val param1 = arguments?.getString(ARG_PARAM1) ?: ""
        val tabs = if (param1 == "庄主执行") arrayOf("抢单待确认", "需要反馈执行", "已完成")
        else arrayOf("发布待抢", "待确认", "执行中", "已完成")
        val viewPager2 = requireView().findViewById<ViewPager2>(R.id.viewPager2)
        // Passing this fragment makes the pages child fragments, which are saved and restored
        // along with this fragment.
        viewPager2.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = tabs.size

            override fun createFragment(position: Int): Fragment =
                ZZTaskItemFragment.newInstance(param1, "$param1-${tabs[position]}")
        }
        // The true argument makes the mediator rebuild its tabs whenever the adapter's data
        // changes.
        TabLayoutMediator(requireView().findViewById(R.id.tabLayout), viewPager2, true) { tab, position ->
            tab.text = tabs[position]
        }.attach()
    }

    override fun initData() {
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ZZTaskFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
