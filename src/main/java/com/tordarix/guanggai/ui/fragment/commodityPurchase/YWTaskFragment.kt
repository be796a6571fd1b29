package com.tordarix.guanggai.ui.fragment.commodityPurchase

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.hjq.base.HttpData
import com.hjq.base.MyFragment
import com.hjq.base.pay.RxBus
import com.hjq.base.utils.showRedPoint
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activity.CopyActivity
import com.tordarix.guanggai.ui.activityStudy.commodityPurchase.ReleaseTaskActivity
import com.tordarix.mvp.ipresent.OtherPresent
import com.tordarix.mvp.iview.CountPointModel
import com.tordarix.mvp.iview.OtherView
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_yw.*

class YWTaskFragment : MyFragment<CopyActivity>(), OtherView {

    companion object {
        @JvmStatic
        fun newInstance(): YWTaskFragment {
            return YWTaskFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_yw
    }

    override fun initView() {
        tv_fabu.setBackgroundResource(R.drawable.selector_button_study2)
        tv_fabu.setOnClickListener {
            startActivity(ReleaseTaskActivity::class.java)
        }

        //tablayout
        val textList: Array<String> = arrayOf(
            "待抢单任务",
            "待确认任务",
            "执行中任务",
            "已完成任务"
        )

        val fragmentList = ArrayList<Fragment>().apply {
            add(YWTaskItemFragment.newInstance("2", "员外发布—发布待抢"))
            add(YWTaskItemFragment.newInstance("88", "员外发布—待确认"))
            add(YWTaskItemFragment.newInstance("5", "员外发布—执行中"))
            add(YWTaskItemFragment.newInstance("66", "员外发布—已完成"))
        }
        viewPager2.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        viewPager2.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return fragmentList.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragmentList[position]
            }
        }


        TabLayoutMediator(
            tabLayout,
            viewPager2,
            true,
            object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                    val tabView = View.inflate(_mContext, R.layout.tablayoutpoint, null)
                    val tv_tab_title: TextView? = tabView?.findViewById(R.id.tv_tab_title)
                    val iv_tab_red: TextView? = tabView?.findViewById(R.id.iv_tab_red)
                    tv_tab_title?.text = textList[position]
                    tab.customView = tabView
                }
            }).attach()

    }

    override fun initData() {

    }


    override fun onResume() {
        super.onResume()
        val otherPresent = OtherPresent(this, mDisposable)
        otherPresent.todoCount()

        val disposable: Disposable = RxBus.getDefault().toFlowable(Intent::class.java)
            .subscribe(object : io.reactivex.functions.Consumer<Intent> {
                override fun accept(intent: Intent?) {
                    if (intent != null) {
                        when (intent.getStringExtra("actionType")) {
                            "红点提示" -> {
                                otherPresent.todoCount()
                            }
                        }
                    }
                }
            }, object : io.reactivex.functions.Consumer<Throwable> {
                override fun accept(t: Throwable?) {
                }
            })
        mDisposable.add(disposable)
    }

    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        val countPointModel = data.data as CountPointModel
        tabLayout.getTabAt(0)?.customView?.findViewById<TextView>(R.id.iv_tab_red)
            ?.let { it.showRedPoint(countPointModel.taskWaitGrob) }
        tabLayout.getTabAt(1)?.customView?.findViewById<TextView>(R.id.iv_tab_red)
            ?.let { it.showRedPoint(countPointModel.taskWaitCouncillorConfirm) }
        tabLayout.getTabAt(2)?.customView?.findViewById<TextView>(R.id.iv_tab_red)
            ?.let { it.showRedPoint(0) }
        tabLayout.getTabAt(3)?.customView?.findViewById<TextView>(R.id.iv_tab_red)
            ?.let { it.showRedPoint(0) }
    }

    override fun failedAction(errMessage: String?, action: String) {
    }


}
