/*
 * Shows orders in three swipeable tabs: initView builds three MyOrderFragment pages, each created
 * with a code and a label, and a TabLayoutMediator names the tabs from textList.
 */
package com.tordarix.guanggai.ui.activityStudy.mine

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.hjq.base.MyActivity
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.fragment.mine.MyOrderFragment
import kotlinx.android.synthetic.main.activity_my_order.*

/**
 * 订单
 */
class MyOrederActivity : MyActivity() {
    override fun getLayoutId(): Int = R.layout.activity_my_order
    var mPageAdapter: FragmentStateAdapter? = null
    val textList = ArrayList<String>()
    val fragmentList = ArrayList<Fragment>()

    override fun initView() {

        setTitle("订单")
        textList.add("已付款未收货")
        textList.add("下单未付款")
        textList.add("已完成")
        // Pages are built once here and handed out by position, so list and textList must keep the
        // same length and order; the codes 6, 1 and 7 are passed to the fragment as they are.
        val list = arrayListOf<Fragment>()
        list.add(MyOrderFragment.newInstance("6", "已付款未收货"))
        list.add(MyOrderFragment.newInstance("1", "下单未付款"))
        list.add(MyOrderFragment.newInstance("7", "已完成"))
        viewPager2.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {


                return list.size

            }

            override fun createFragment(position: Int): Fragment {
                return list[position]
            }

        }

        // Views are looked up by id here; passing true lets the tab labels refresh when the
        // adapter reports data changes.
        TabLayoutMediator(
            findViewById(R.id.tabLayout),
            findViewById(R.id.viewPager2),
            true,
            object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                    tab.text = textList[position]
                }
            }).attach()
    }


    override fun initData() {

    }




}
