/*
 * Hosts the two top-level sections as pages of a ViewPager2, ZZActivitiesHomeChild1Fragment first
 * and ZZActivitiesHomeChild2Fragment second, each of which builds its own inner tabs. Swiping on
 * this outer pager is turned off, so the TabLayout, wired through TabLayoutMediator, is how the
 * user switches sections. The arguments are copied into param1 and param2 before the pages are
 * built.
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
import com.tordarix.activitieslibrary.R

/**
 * Bundle keys written by newInstance and read back in initView.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * 庄主活动
 */
class ZZActivitiesHomeFragment : MyFragment<MyActivity>() {
    companion object{
        @JvmStatic
        fun newInstance(param1: String, param2: String) = ZZActivitiesHomeFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PARAM1, param1)
                putString(ARG_PARAM2, param2)
            }
        }
    }
    var param1: String? = null
    var param2: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_zz_activities_home
    }

    override fun initView() {
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        requireView().findViewById<ViewPager2>(R.id.viewPager2).orientation=ViewPager2.ORIENTATION_HORIZONTAL   //横向
        // With user input disabled this pager ignores horizontal swipes, so a swipe cannot move
        // between the two sections; tab taps still change the page through the mediator.
        requireView().findViewById<ViewPager2>(R.id.viewPager2).isUserInputEnabled=false
        //创建一个集合fragment用于viewpage2加载显示
        val list = mutableListOf<Fragment>()
        // Two titles for two pages, in the same order as the fragments added to list below;
        // position 0 is the organised section and position 1 the participated one.
        var textList:ArrayList<String>?= arrayListOf("我组织实施的活动","我参与的活动")
        //1、我组织实施的活动
        list.add(ZZActivitiesHomeChild1Fragment.newInstance("我组织实施的活动","庄主组织的活动"))
        //2、我参与的活动
        list.add(ZZActivitiesHomeChild2Fragment.newInstance("我参与的活动","庄主参与的活动"))
        //viewpage2加载集合fragment
        requireView().findViewById<ViewPager2>(R.id.viewPager2).adapter = object : FragmentStateAdapter(this@ZZActivitiesHomeFragment) {
            //显示的页数
            override fun getItemCount(): Int {
                return list.size
            }
            //加载的每页数据
            override fun createFragment(position: Int): Fragment {
                return list[position]
            }
        }
        // attach() runs onConfigureTab for positions 0 and 1, labelling each tab with the title at
        // that index.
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
