/*
 * Shows a tabbed ViewPager2 of video lists, one tab per video type loaded from the server, plus a
 * button that opens UploadVideoActivity. initView only sets the orientation and requests the type
 * list through VideoPresent. The pager adapter and tabs are built later in successAction, once a
 * List payload with code 200 arrives. Failed requests are ignored.
 */
package com.tordarix.library_videoinformation

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.MyFragment
import com.hjq.base.VideoInfoModel
import com.tordarix.mvp.ipresent.VideoPresent
import com.tordarix.mvp.iview.VideoView

class UploadVideoFragment : MyFragment<MyActivity>(),VideoView {
    override fun getLayoutId(): Int = R.layout.fragment_upload_video
    override fun initView() {
        val viewPager2 = requireView().findViewById<ViewPager2>(R.id.viewPager2)
        viewPager2.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        val videoPresent = VideoPresent(this, mDisposable)
        videoPresent.videoTypeList()
        val tvCommit = requireView().findViewById<MaterialButton>(R.id.tv_commit)
        tvCommit?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(UploadVideoActivity::class.java)
            }

        })

    }

    override fun initData() {

    }

    override fun <T> successAction(data: HttpData<T>, action: String) {
        if (200 == data?.code && data?.data is List<*> ){
           val tabList = data?.data as List<VideoInfoModel>
            val viewPager2 = requireView().findViewById<ViewPager2>(R.id.viewPager2)
            // The adapter is tied to this fragment. Each page is a VideoInformationItemFragment
            // built from the type's name and id, plus the label "我的视频".
            viewPager2.adapter = object :FragmentStateAdapter(this) {
                override fun getItemCount(): Int =tabList.size
                override fun createFragment(position: Int): Fragment {
                    return VideoInformationItemFragment.newInstance(tabList[position].name,tabList[position].id,"我的视频")
                }
            }
            val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
            // The adapter must be set before attach, because TabLayoutMediator reads it when
            // attaching; passing true lets the tabs refresh when the adapter's data changes.
            TabLayoutMediator(tabLayout, viewPager2,true,object :TabLayoutMediator.TabConfigurationStrategy{
                override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                    tab.setText(tabList[position].name)
                }

            }).attach()
        }
    }

    /**
     * Errors are dropped without a message, so the pager stays without an adapter or tabs.
     */
    override fun failedAction(errMessage: String?, action: String) {

    }


}
