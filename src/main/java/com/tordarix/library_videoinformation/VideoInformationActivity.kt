/*
 * Shows video categories as horizontal pages with a matching tab bar. initView sets the title and
 * asks VideoPresent for the category list. The reply comes back through successAction, which
 * builds one VideoInformationItemFragment page per category and labels the tabs through
 * TabLayoutMediator. Nothing is built until that reply arrives, and failedAction leaves the pager
 * without an adapter.
 */
package com.tordarix.library_videoinformation

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.hjq.bar.TitleBar
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.VideoInfoModel
import com.tordarix.mvp.ipresent.VideoPresent
import com.tordarix.mvp.iview.VideoView

/**
 * 视频首界面
 */
class VideoInformationActivity : MyActivity(), VideoView {

    override fun getLayoutId(): Int {
        return R.layout.activity_news_information
    }

    override fun initView() {

        /**
         * 标题栏设置
         */
        val bar = findViewById<TitleBar>(R.id.titleViewBg)
        bar.setTitle("视频秀")


        findViewById<ViewPager2>(R.id.viewPager2).orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // The reply arrives later in successAction, because this activity is passed in as the
        // VideoView.
        VideoPresent(this, mDisposable).videoTypeList()

    }

    override fun initData() {
    }

    override fun <T> successAction(data: HttpData<T>,action:String) {
        if (200 == data.code) {
            // Only the outer List type is checked, so the elements are cast to VideoInfoModel only
            // when they are read.
            if (data.data is List<*>){
                val list = data.data as (List<VideoInfoModel>)
                    findViewById<ViewPager2>(R.id.viewPager2).adapter = object : FragmentStateAdapter(this) {
                        override fun getItemCount(): Int {
                            return list.size
                        }

                        override fun createFragment(position: Int): Fragment {
                            // Each page gets the category name, the category id and a fixed label.
                            return VideoInformationItemFragment.newInstance(list[position].name, list[position].id, "所有视频")
                        }

                    }

                // attach() needs the pager to have an adapter already, so it must run after the
                // adapter assignment above. The true argument lets the mediator rebuild the tabs
                // when the adapter's data changes.
                TabLayoutMediator(findViewById<TabLayout>(R.id.tabLayout), findViewById<ViewPager2>(R.id.viewPager2), true) { tab, position ->
                    tab.text = list[position].name
                }.attach()
            }
        }
    }

    override fun failedAction(errMessage: String?,action: String) {
    }
}
