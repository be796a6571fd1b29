/*
 * Shows the user's spending. initView starts an account-info request through UserPresent, builds
 * three IncomeAndExpenditureFragment pages tied to tabs, and wires the time button. successAction
 * takes the "accountInfo" response and writes four totals into the header text views. The time
 * button opens a year-month DateDialog whose choice changes only that button's own label. initView
 * must run first so that userPresent exists before any request is made.
 */
package com.tordarix.guanggai.ui.activityStudy.mine

import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.hjq.base.BaseDialog
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.dialog.DateDialog
import com.tordarix.mvp.ipresent.UserPresent
import com.tordarix.mvp.iview.AccountInfoModel
import com.tordarix.mvp.iview.UserView
import kotlinx.android.synthetic.main.activity_my_money.*

/**
 * 我的支出
 */
class MyMoneActivity : MyActivity(), UserView {
    var userPresent: UserPresent? = null
    override fun getLayoutId(): Int = R.layout.activity_my_money
    override fun initView() {
        // Built with the activity's mDisposable and used at once; the account totals are filled in
        // later by successAction, not here.
        userPresent = UserPresent(this, mDisposable)
        userPresent!!.accountInfo()
        setTitle("我的支出")

        setLeftIcon(R.drawable.ic_back_black)
        setOnClickListener(R.id.tv_selce_time)
        // Tab labels in page order, where index 0, 1 and 2 are Alipay, WeChat and balance
        // spending; its size also sets the page count.
        val textList = arrayListOf<String>()
        textList.add("支付宝支出")
        textList.add("微信支出")
        textList.add("余额支出")
        tabLayout.addTab(tabLayout.newTab().setText("支付宝支出"))
        tabLayout.addTab(tabLayout.newTab().setText("微信支出"))
        tabLayout.addTab(tabLayout.newTab().setText("余额支出"))
        viewPager2.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return textList.size
            }

            // Every page gets the same title plus its position, so the fragment can tell the three
            // spending kinds apart only by that index.
            override fun createFragment(position: Int): Fragment {
                return   IncomeAndExpenditureFragment.newInstance("我的支出",position)
            }
        }


        // Attaching the mediator names each tab from textList by position, so textList order must
        // match the fragment positions.
        TabLayoutMediator(tabLayout,viewPager2,true,object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                tab.text = textList[position]
            }
        }).attach()


    }
    var pageNumber = 1
    override fun onLeftClick(v: View) {
        super.onLeftClick(v)
        finish()
    }

    override fun initData() {

    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.tv_selce_time -> {
                DateDialog.Builder(this)
                    .setTitle(getString(R.string.date_title))
                    // 确定按钮文本
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    // 只选年月
                    .setIgnoreDay()
                    .setListener(object : DateDialog.OnListener {
                        override fun onSelected(
                            dialog: BaseDialog, year: Int,
                            month: Int, day: Int
                        ) {
                            // The month is zero-padded when it is 9 or less, so month 3 shows as
                            // "-03" and month 11 as "-11"; the day is unused because the dialog
                            // picks only year and month.
                            tv_selce_time.text =
                                String.format("时间  %s-%s", year, if (month > 9) month else "0$month")

                        }

                        override fun onCancel(dialog: BaseDialog) {
                            toast("取消了")
                        }
                    })
                    .show()
            }
        }
    }

    override fun <T> successAction(data: HttpData<T>, action: String) {
        when (action) {
            "billsByCategory" -> {
                if (200 == data.code) {


                }

            }

            "accountInfo" -> {
                // Totals are shown only when the code is 200 and the payload is an
                // AccountInfoModel. The is-check smart-casts data.data so its fields can be read,
                // and any other response leaves the labels unchanged.
                if (200 == data.code) {
                    if (data.data is AccountInfoModel) {
                        val accountInfo = data.data
                        tv_money1.text = "总支出金额\n ${getString(R.string.rmb_price_double,accountInfo.disburse)}"
                        tv_money2.text = "支付宝总支出金额\n${getString(R.string.rmb_price_double,accountInfo.alipayDisburse)}"
                        tv_money3.text = "微信总支出金额\n${getString(R.string.rmb_price_double,accountInfo.wechatDisburse)}"
                        tv_money4.text = "余额总支出金额\n${getString(R.string.rmb_price_double,accountInfo.balanceDisburse)}"
                    }
                }

            }
        }
    }

    override fun failedAction(errMessage: String?, action: String) {

    }

}
