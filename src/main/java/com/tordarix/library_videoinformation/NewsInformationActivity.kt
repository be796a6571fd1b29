/*
 * Shows information categories as swipeable tabs. initView sets up the pager and asks VideoPresent
 * for the category list. The presenter answers through successAction. On code 200 with a list
 * payload, it builds a FragmentStateAdapter that creates one NewsInformationItemFragment per
 * category, using the category's name and id. It also builds a TabLayoutMediator that labels each
 * tab with the category's name. Pages and tabs read the same list, so tab i always matches page i.
 */
package com.tordarix.library_videoinformation

import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.hjq.bar.TitleBar
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.VideoInfoModel
import com.tordarix.mvp.ipresent.VideoPresent
import com.tordarix.mvp.iview.VideoView

class NewsInformationActivity : MyActivity(), VideoView {

    override fun getLayoutId(): Int {
        return R.layout.activity_news_information
    }

    override fun initView() {
        val titleView = findViewById<TitleBar>(R.id.titleViewBg)
        titleView.setTitle("新资讯")
        val viewPager2 = findViewById<ViewPager2>(R.id.viewPager2)
        viewPager2.orientation= ViewPager2.ORIENTATION_HORIZONTAL
        // The request is asynchronous; the pager stays empty until successAction installs an
        // adapter.
        VideoPresent(this, mDisposable).informationType()
    }

    override fun initData() {

    }

    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        if (200 == data.code) {
            if (data.data is List<*>) {
                // The cast is unchecked. Elements are only read as VideoInfoModel later, when
                // pages and tab titles are created.
                var list: List<VideoInfoModel> = data.data as List<VideoInfoModel>
                var  viewPager2 = findViewById<ViewPager2>(R.id.viewPager2)
                // Passing the activity ties the fragments' lifecycle to this activity.
                viewPager2.adapter = object : FragmentStateAdapter(this){
                    override fun getItemCount(): Int {
                        return list.size
                    }
                    override fun createFragment(position: Int): Fragment {
                        return  NewsInformationItemFragment.newInstance(list.get(position).name,list.get(position).id)
                    }

                }

                // autoRefresh true makes the mediator rebuild the tabs whenever the adapter
                // reports data changes.
                var mediator = TabLayoutMediator(findViewById(R.id.tabLayout),findViewById(R.id.viewPager2),true,object : TabLayoutMediator.TabConfigurationStrategy{
                    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                        tab.text = list.get(position).name
                    }

                })
                // attach must come after the adapter is set, because TabLayoutMediator throws if
                // the ViewPager2 has no adapter.
                mediator.attach()
            }
        }

    }

    override fun failedAction(errMessage: String?, action: String) {

    }
}
