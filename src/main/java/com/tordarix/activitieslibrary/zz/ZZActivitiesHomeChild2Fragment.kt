/*
 * Builds a three-page ViewPager2 linked to a TabLayout with plain text tabs, each page an
 * ActivitiesHomeItemFragment created with the same first argument and a different second one.
 * initView copies param1 and param2 from the arguments, then fixes the pages, their order and the
 * titles before attaching the mediator.
 */
package com.tordarix.activitieslibrary.zz

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.hjq.base.MyActivity
import com.hjq.base.MyFragment
import com.tordarix.activitieslibrary.ActivitiesHomeItemFragment
import com.tordarix.activitieslibrary.R

/**
 * Bundle keys written by newInstance and read back in initView.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ZZActivitiesHomeChild2Fragment : MyFragment<MyActivity>() {
    //参与的活动列表
    companion object{
        @JvmStatic
        fun newInstance(param1: String, param2: String) = ZZActivitiesHomeChild2Fragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PARAM1, param1)
                putString(ARG_PARAM2, param2)
            }
        }
    }
    var param1: String? = null
    var param2: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_zz_activities_home_child2
    }

    override fun initView() {
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        requireView().findViewById<ViewPager2>(R.id.viewPager2).orientation=ViewPager2.ORIENTATION_HORIZONTAL   //横向
        //创建一个集合fragment用于viewpage2加载显示
        val list = mutableListOf<Fragment>()
        // onConfigureTab indexes this list by position, so it must stay in step with list: page n
        // gets textList[n], and a page with no matching title would make get throw.
        var textList:ArrayList<String>?= arrayListOf("已报名待付款","活动进度查询/修改","已完成的活动")
        list.add(ActivitiesHomeItemFragment.newInstance("我参与的活动","庄主参与已报名待付款"))
        list.add(ActivitiesHomeItemFragment.newInstance("我参与的活动","庄主参与进度查询修改活动"))
        list.add(ActivitiesHomeItemFragment.newInstance("我参与的活动","庄主参与已完成活动"))
        //viewpage2加载集合fragment
        requireView().findViewById<ViewPager2>(R.id.viewPager2).adapter = object : FragmentStateAdapter(this@ZZActivitiesHomeChild2Fragment) {
            //显示的页数
            override fun getItemCount(): Int {
                return list.size
            }
            //加载的每页数据
            override fun createFragment(position: Int): Fragment {
                return list[position]
            }
        }
        // With auto-refresh on, the mediator recreates the tabs whenever the adapter reports
        // changes; attach() configures one tab per page and links tab selection to the pager.
        TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.tabLayout),requireView().findViewById<ViewPager2>(R.id.viewPager2), true,
            object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                    tab.text = textList?.get(position)
                }

            }).attach()
    }

    override fun initData() {

    }
}
