/*
 * Lists the user's withdrawal records in a RecyclerView. initView wires the adapter and the month
 * picker, and initData asks UserPresent for bills of category "3". The "billsByCategory" reply
 * either replaces the adapter's data or, when the list is empty, clears it and shows an
 * empty-state message. Picking a month only rewrites the label on tv_select_time.
 */
package com.tordarix.guanggai.ui.activityStudy.mine

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hjq.base.BaseDialog
import com.hjq.base.EmptyViewHelper
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.dialog.DateDialog
import com.tordarix.mvp.ipresent.UserPresent
import com.tordarix.mvp.iview.AccountInfoModel
import com.tordarix.mvp.iview.UserView
import com.tordarix.mvp.iview.WithDrawModel

class WithdrawalRecordActivity : MyActivity(), UserView {
    /**
     * Created in initView; later uses go through safe calls.
     */
    var mAdapter: WithdrawalRecordAdapter? = null
    var userPresent: UserPresent? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_withdrawal_record
    }

    override fun initView() {
        setTitle("提现记录")
        setLeftIcon(R.drawable.ic_back_black)
        userPresent = UserPresent(this, mDisposable)
        setOnClickListener(R.id.tv_select_time)
        var recyclerView = findViewById<RecyclerView>(R.id.rcy_mone)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = WithdrawalRecordAdapter()
        recyclerView.adapter = mAdapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_select_time -> {
                DateDialog.Builder(this)
                    .setTitle(getString(R.string.date_title))
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setIgnoreDay()
                    .setListener(object : DateDialog.OnListener {
                        // Only reformats the label text; the day argument is not used.
                        override fun onSelected(dialog: BaseDialog, year: Int, month: Int, day: Int) {
                            var tv_select_time = findViewById<TextView>(R.id.tv_select_time)
                            // Months below 10 get a leading zero, so month 3 is shown as "03"
                            // after the year and a dash, while month 11 stays "11".
                            tv_select_time.text = String.format("时间  %s-%s", year, if (month > 9) month else "0$month")
                        }

                        override fun onCancel(dialog: BaseDialog) {
                            toast("取消了")
                        }
                    })
                    .show()
            }
        }
    }

    override fun onLeftClick(view: View) {
        super.onLeftClick(view)
        finish()
    }

    override fun initData() {
        userPresent?.billsByCategory("3")
    }

    override fun <T> successAction(data: HttpData<T>, action: String) {
        if (200 == data.code) {
            when (action) {
                "accountInfo" -> {
                    if (data.data is AccountInfoModel) {
                        var data = data.data
                    }
                }
                "billsByCategory"->{
                    // Only the list type is checked, not its elements; the list is passed on as
                    // WithDrawModel items as received.
                    if(data.data is ArrayList<*>){
                        var data = data.data as MutableList<WithDrawModel?>
                        if (data.isEmpty() && data.size <= 0) {
                            // Clearing and notifying first removes rows from an earlier load
                            // before the empty message is set on the list.
                            mAdapter?.data?.clear()
                            mAdapter?.notifyDataSetChanged()
                            EmptyViewHelper.setErrEmpty(findViewById<RecyclerView>(R.id.rcy_mone), "暂无相关数据")
                        } else {
                            mAdapter?.setNewData(data)
                        }
                    }
                }
            }
        }
    }

    override fun failedAction(errMessage: String?, action: String) {
    }
}
