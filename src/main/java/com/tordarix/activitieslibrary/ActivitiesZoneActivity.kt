/*
 * Builds a screen of three swipeable pages, each an AroundActivityItemFragment, with a tab strip
 * kept in step with the pager by TabLayoutMediator. The page's label is passed as both fragment
 * arguments. The adapter reads those arguments from the prototype fragments in `list` but builds
 * fresh fragments. Tab titles come from `textList` by index, so it must keep the same order and
 * length as `list`.
 */
package com.tordarix.activitieslibrary

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayoutMediator
import com.hjq.base.MyActivity

class ActivitiesZoneActivity : MyActivity() {
    var param1: String? = null
    var param2: String? = null
    var textList: ArrayList<String>? = null

    override fun getLayoutId(): Int= R.layout.activity_activities_zone


    override fun initView() {
        textList = arrayListOf("好友活动", "专团活动", "组团活动")

        val mViewPager2 = findViewById<ViewPager2>(R.id.viewPager2)
        mViewPager2.orientation = ViewPager2.ORIENTATION_HORIZONTAL

        val list = ArrayList<AroundActivityItemFragment>()
        // The second argument becomes the fragment's param2, which decides which request its
        // refresh sends.
        list.add(AroundActivityItemFragment.newInstance("好友活动","好友活动"))
        list.add(AroundActivityItemFragment.newInstance("专团活动","专团活动"))
        list.add(AroundActivityItemFragment.newInstance("组团活动","组团活动"))
        //设置每一页的fragment
        findViewById<ViewPager2>(R.id.viewPager2).adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return list.size
            }

            // Builds a new page each time, with the arguments of the prebuilt one at that position.
            override fun createFragment(position: Int): Fragment {
                return AroundActivityItemFragment().apply { arguments = list[position].arguments }
            }
        }


        // attach() must run after the pager's adapter is set, since the mediator reads it to build
        // one tab per page.
        TabLayoutMediator(findViewById(R.id.tabLayout), findViewById(R.id.viewPager2), true) { tab, position ->
            tab.text = textList?.get(position)
        }.attach()



    }

    override fun initData() {

    }

}
