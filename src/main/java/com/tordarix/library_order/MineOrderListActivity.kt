/*
 * Shows the user's orders in three swipeable tabs, using one MineOrderItemFragment per page.
 * TabLayoutMediator takes each tab's title from the same list that sets the page count.
 */
package com.tordarix.library_order

import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.hjq.base.MyActivity

class MineOrderListActivity : MyActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_mine_order_list
    }

    override fun initView() {
        val list = arrayListOf("待支付订单","已支付订单","已完成订单")
        findViewById<ViewPager2>(R.id.viewPager2).orientation = ViewPager2.ORIENTATION_HORIZONTAL

        findViewById<ViewPager2>(R.id.viewPager2).adapter = object : FragmentStateAdapter(this){
            override fun getItemCount() = list.size

            // The position string becomes param2, which picks the status the fragment loads; for
            // example, position 2 loads "77".
            override fun createFragment(position: Int) = MineOrderItemFragment.newInstance(position.toString(),position.toString())
        }
        // Passing true keeps the tabs in step when the adapter's data changes.
        TabLayoutMediator(findViewById(R.id.tabLayout),findViewById<ViewPager2>(R.id.viewPager2), true, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            tab.text = list[position]
        }).attach()
    }

    override fun initData() {

    }
}
