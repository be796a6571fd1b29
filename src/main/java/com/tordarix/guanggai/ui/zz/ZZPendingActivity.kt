package com.tordarix.guanggai.ui.zz

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.pay.RxBus
import com.hjq.base.utils.showRedPoint
import com.tordarix.guanggai.R
import com.tordarix.mvp.ipresent.OtherPresent
import com.tordarix.mvp.iview.CountPointModel
import com.tordarix.mvp.iview.OtherView

import io.reactivex.disposables.Disposable

class ZZPendingActivity : MyActivity() , OtherView {

    override fun getLayoutId(): Int {
        return R.layout.activity_zz_pending
    }

    override fun initData() {
        otherPresent = OtherPresent(this,mDisposable)
        otherPresent!!.todoCount()

    }

    override fun initView() {
        val tablayout: TabLayout = findViewById(R.id.tabLayout)
        val viewPager: ViewPager2 = findViewById(R.id.viewPager2);
        val textList: ArrayList<String> = arrayListOf("已付款未收货","下单未付款","已完成")
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Swiping is off, so pages change only when a tab is tapped through the mediator below.
        viewPager.setUserInputEnabled(false);
        // The adapter is tied to this activity, and its size is textList.size (3), so
        // createFragment sees positions 0 to 2 and the else branch serves position 2.
        viewPager.setAdapter(object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return textList.size
            }
            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    0 -> ZZPending1stItemFragment.newInstance("庄主端", "庄主端-已付款未收货")
                    1 -> ZZPending2ndItemFragment.newInstance("庄主端", "庄主端-下单未付款")
                    else -> {
                        ZZPending3rdtemFragment.newInstance("庄主端", "庄主端-已完成")
                    }
                }
            }
        })
        // Passing true for autoRefresh makes the mediator rebuild the tabs if the adapter's data
        // changes. Each tab gets the inflated badge layout, which successAction later looks up by
        // iv_tab_red.
        TabLayoutMediator(tablayout, viewPager, true) { tab, position ->
            var view = View.inflate(_mContext, R.layout.tablayoutpoint, null) //获得自定义布局
            var titleChoiceTv = view.findViewById<TextView>(R.id.tv_tab_title)//获得对应id的tab大标题
            var ivRedPoint =  view.findViewById<TextView>(R.id.iv_tab_red)//获得对应id的红点
            ivRedPoint?.setVisibility(View.GONE)//默认隐藏红点
            titleChoiceTv?.setText(textList.get(position))//通过传入数组设置tab标签名称
            tab.setCustomView(view)//对应设置tab标签
        }.attach()

    }
    /**
     * Set in initData. onResume reaches it through ?., so a bus event that arrives while it is
     * still null requests nothing.
     */
    var otherPresent: OtherPresent? = null

    override fun <T> successAction(data: HttpData<T>, action: String) {
        // The action is not checked, so every successful reply is read as a CountPointModel, and
        // another payload type makes this cast throw.
        var countModel = data.data as CountPointModel
        //通过tablayout获得对应的tab标签
        val tablayout = this@ZZPendingActivity.findViewById<TabLayout>(R.id.tabLayout);
        var tabAt = tablayout.getTabAt(0)
        if (tabAt!= null) {
            tabAt.customView?.findViewById<TextView>(R.id.iv_tab_red)?.let {
                // Lookups go tab, custom view, then iv_tab_red, and any null along that path skips
                // the tab. If goodsWaitPay is 3, tab 0 gets 0, tab 1 gets 3 and tab 2 gets 0.
                it.showRedPoint(0)}//通过对应的tab标签获得其对应自定义布局
        }
        tabAt = tablayout.getTabAt(1)
        if (tabAt!= null) {
            tabAt.customView?.findViewById<TextView>(R.id.iv_tab_red)?.let {
                it.showRedPoint(countModel.goodsWaitPay)
            }//通过对应的tab标签获得其对应自定义布局
        }

        tabAt = tablayout.getTabAt(2)
        if (tabAt!= null) {
            tabAt.customView?.findViewById<TextView>(R.id.iv_tab_red)?.let {
                it.showRedPoint(0)
            }//通过对应的tab标签获得其对应自定义布局
        }


    }

    override fun failedAction(errMessage: String?, action: String) {

    }

    /** The "红点提示" bus subscription of the last resume, replaced at the next one. */
    private var redPoint: Disposable? = null

    override fun onResume() {

        super.onResume()
        redPoint?.let { mDisposable.remove(it) }
        val disposable : Disposable =
            RxBus.getDefault().toFlowable(Intent::class.java)
                .subscribe( { o->
                    if (o != null) {
                        // Other Intents on the bus are ignored, for example the actionType
                        // "WXEntryActivity" login posts.
                        if ("红点提示" == o.getStringExtra("actionType")) {
                            otherPresent?.todoCount()
                        }
                    } }, {

                })
        mDisposable.add(disposable)
        redPoint = disposable
    }

}
