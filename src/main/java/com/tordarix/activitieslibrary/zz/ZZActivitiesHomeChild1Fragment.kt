package com.tordarix.activitieslibrary.zz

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
import com.hjq.base.MyActivity
import com.hjq.base.MyFragment
import com.hjq.base.utils.showRedPoint
import com.tordarix.activitieslibrary.ActivitiesHomeItemFragment
import com.tordarix.activitieslibrary.R
import com.tordarix.mvp.ipresent.OtherPresent
import com.tordarix.mvp.iview.CountPointModel
import com.tordarix.mvp.iview.OtherView

/**
 * Bundle keys written by newInstance and read back in initView; being file-private, the same names
 * in sibling files don't clash.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ZZActivitiesHomeChild1Fragment : MyFragment<MyActivity>(), OtherView {

    companion object{
        @JvmStatic
        fun newInstance(param1: String, param2: String) = ZZActivitiesHomeChild1Fragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PARAM1, param1)
                putString(ARG_PARAM2, param2)
            }
        }
    }
    var param1: String? = null
    var param2: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_zz_activities_home_child
    }

    override fun initView() {
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

        requireView().findViewById<ViewPager2>(R.id.viewPager2).orientation=ViewPager2.ORIENTATION_HORIZONTAL   //横向
        //创建一个集合fragment用于viewpage2加载显示
        val list = mutableListOf<Fragment>()
        // onConfigureTab reads titles by page position, so this list must keep at least as many
        // entries as list: three pages map to positions 0 to 2, and a fourth page without a fourth
        // title would make get(3) throw.
        var textList:ArrayList<String>?= arrayListOf("抢单待确认","报名与执行","已完成活动")
        list.add(ActivitiesHomeItemFragment.newInstance("我组织实施的活动","庄主组织抢单待确认活动"))
        list.add(ActivitiesHomeItemFragment.newInstance("我组织实施的活动","庄主组织报名与执行活动"))
        list.add(ActivitiesHomeItemFragment.newInstance("我组织实施的活动","庄主组织已完成活动"))
        //viewpage2加载集合fragment
        requireView().findViewById<ViewPager2>(R.id.viewPager2).adapter = object : FragmentStateAdapter(this@ZZActivitiesHomeChild1Fragment) {
            //显示的页数
            override fun getItemCount(): Int {
                return list.size
            }
            //加载的每页数据
            override fun createFragment(position: Int): Fragment {
                return list[position]
            }
        }

        // The true argument turns on auto-refresh, so tabs are rebuilt when the adapter's data
        // changes; attach() calls onConfigureTab once per page.
        TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.tabLayout),requireView().findViewById<ViewPager2>(R.id.viewPager2), true,
            object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                    var tv_tab_title :TextView?= null
                    var iv_tab_red : TextView?=null
                    //从代码中设置自定义布局和title
                    val view = View.inflate(_mContext, R.layout.tablayoutpoint,null)
                    if(view!=null) {
                        tv_tab_title= view.findViewById<TextView>(R.id.tv_tab_title)
                        iv_tab_red = view.findViewById<TextView>(R.id.iv_tab_red)
                    }
                    if(tv_tab_title!=null) {
                        tv_tab_title.text = textList?.get(position)
                    }
                    tab.customView = view
                }

            }).attach()

            requireView().findViewById<TextView>(R.id.tv_fabu).setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    activity?.startActivity(Intent(_mContext,ZZPublishActivity2Activity::class.java))
                }
            })
    }

    override fun onResume() {
        super.onResume()
        OtherPresent(this, mDisposable).todoCount()
    }

    override fun initData() {}
    override fun <T> successAction(data: HttpData<T>, action: String) {
        // A response whose data is not a CountPointModel returns here without touching the tabs.
        var model = (data.data as? CountPointModel) ?: return
        //获取tablayout对应position的自定义tab
        var  item = requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)
        //获取tab自定义布局中控件并设置内容
        item?.let {
                item?.customView?.findViewById<TextView>(R.id.iv_tab_red)?.showRedPoint(model.activityWaitConfirm)
        }

        var  item1 = requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)
        //获取tab自定义布局中控件并设置内容
        item1?.let {
            // Only tab 0 receives the activityWaitConfirm count; tabs 1 and 2 always receive 0.
            item1?.customView?.findViewById<TextView>(R.id.iv_tab_red)?.showRedPoint(0)
        }

        var  item2 = requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)
        //获取tab自定义布局中控件并设置内容
        item2?.let {
            it?.customView?.findViewById<TextView>(R.id.iv_tab_red)?.showRedPoint(0)
        }
    }
    /**
     * Left empty, so a failed request keeps whatever badges were set last.
     */
    override fun failedAction(errMessage: String?, action: String) {
    }
}
