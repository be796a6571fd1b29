/*
 * Shows an earnings screen with three totals on top and, below them, a paged list for whichever of
 * three tabs is chosen. initView sends the totals request and then swaps in a presenter tied to
 * listRequests, so a tab tap cancels only list calls. loadData picks the list call from the tab
 * index. successAction fills or extends the adapter and advances pageNumber, and the adapter's
 * load-more listener asks for the next page of the current tab. Tab taps reset currentItem and
 * pageNumber, and list replies move pageNumber forward.
 */
package com.tordarix.guanggai.ui.activityStudy.mine

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.hjq.base.EmptyViewHelper
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.PAGESIZE
import com.tordarix.guanggai.R
import com.tordarix.mvp.ipresent.UserPresent
import com.tordarix.mvp.iview.AccountInfoModel
import com.tordarix.mvp.iview.UserView
import com.tordarix.mvp.iview.WithDrawListModel
import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_my_earnings.*

class MyEarningsActivity:MyActivity(),UserView,View.OnClickListener{
    // Tab index, 0 to 2, read by initLoadMore so that further pages come from the tab last tapped.
    var currentItem: Int = 0
    var userPresent: UserPresent? =null
    var mAdapter: IncomeAndExpenditureAdapter?=null
    // Next page to ask for. It is reset to 1 on each tab tap and raised by one after every list
    // reply, so a reply seen at 1 replaces the list and later replies append to it.
    var pageNumber:Int=1
    // Holds the list requests only; a tab tap clears it, so no earlier tab's or page's reply reaches the new list.
    val listRequests = CompositeDisposable()
    override fun getLayoutId() = R.layout.activity_my_earnings

    override fun initData() {

    }

    override fun initView() {
        // The totals request goes out through this presenter, built on mDisposable, before it is
        // replaced, so it is not made through listRequests.
        userPresent= UserPresent(this,mDisposable)
        userPresent?.accountInfo()
        // Nesting listRequests in mDisposable ties the list calls to the activity's own
        // disposables as well.
        mDisposable.add(listRequests)
        // From here on, every list call runs through listRequests.
        userPresent = UserPresent(this, listRequests)
        rcy_list.layoutManager= LinearLayoutManager(_mContext)
        mAdapter= IncomeAndExpenditureAdapter()
        rcy_list.adapter=mAdapter
        val llChangeBG:Array<LinearLayout> = arrayOf(ll_1,ll_2,ll_3)
        for (v in llChangeBG) {v.setOnClickListener(this)}
        tv_status.text = "可提现金额"
        ll_1.setBackgroundResource(R.drawable.background_eb)
        // Same start state as tapping the first tab: the first page of tab 0.
        pageNumber = 1
        loadData(0, pageNumber)
        mAdapter?.loadMoreModule?.isAutoLoadMore = true
        // Load-more stays off while the first page does not fill the screen.
        mAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
            //加载下一个分页
                initLoadMore();
        }
    }

    fun initLoadMore() {
        // Reads the fields, so it continues the current tab at the page after the last reply.
        loadData(currentItem, pageNumber)
    }

    /***
     * currentItem  0可提现金额 1已提现金额 2待确认收益
     * */
    fun loadData(currentItem: Int, pageNumber: Int){
        // Pages are PAGESIZE rows; the size check in successAction depends on it.
        when(currentItem){
            // Any index other than 0, 1 or 2 sends no request.
            0-> userPresent?.withdraw(pageNumber, PAGESIZE)
            1-> userPresent?.withdrew(pageNumber, PAGESIZE)
            2-> userPresent?.proceeds(pageNumber, PAGESIZE)
        }
    }

    override fun onClick(v: View) {
        pageNumber = 1
        // clear() disposes the pending list calls but, unlike dispose(), leaves the container
        // usable for the new tab's request.
        listRequests.clear()
        // All three tabs lose the highlight, then the tapped one gets it back below.
        ll_1.setBackgroundResource(R.drawable.selector_transparent);ll_2.setBackgroundResource(R.drawable.selector_transparent);ll_3.setBackgroundResource(R.drawable.selector_transparent);
        when(v.id){
            R.id.ll_1 -> {//可提现金额
                ll_1.setBackgroundResource(R.drawable.background_eb)
                tv_status.text="可提现金额"
                currentItem = 0
                loadData(0, pageNumber)
            }
            R.id.ll_2 -> {//已提现金额
                ll_2.setBackgroundResource(R.drawable.background_eb)
                tv_status.text="已提现金额"
                currentItem = 1
                loadData(1, pageNumber)
            }
            R.id.ll_3 -> {//待确认收益
                ll_3.setBackgroundResource(R.drawable.background_eb)
                tv_status.text = "待确认收益"
                currentItem = 2
                loadData(2, pageNumber)
            }
            else -> {}
        }
    }

    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        // Non-200 responses are ignored; failures show in failedAction.
        if (200 == data.code){
            when(action){
                "accountInfo" -> {
                    if (data.data is AccountInfoModel){
                        val model = data.data
                        tv_money1.text = getString(R.string.rmb_price_double, model.withdraw)
                        tv_money2.text = getString(R.string.rmb_price_double, model.withdrew)
                        tv_money3.text = getString(R.string.rmb_price_double, model.proceeds)
                    }
                }
                else -> {
                    if (data.data is WithDrawListModel){
                        val model = data.data
                        // A pageNumber of 1 means the first page after start or a tab tap, so the
                        // rows replace the list rather than append.
                        if (pageNumber == 1){
                            if (model.list.isNotEmpty()){
                                mAdapter?.setList(model.list)
                            } else {
                                // An empty first page still has to wipe the previous tab's rows
                                // before the empty view is shown.
                                mAdapter?.data?.clear()
                                mAdapter?.notifyDataSetChanged()
                                EmptyViewHelper.setErrEmpty(rcy_list, "暂无相关数据")
                            }
                        } else {
                            mAdapter?.addData(model.list)
                        }
                        // A page shorter than PAGESIZE rows is taken as the last one. On the first page
                        // the end footer is hidden with loadMoreEnd(true), so a short list shows
                        // no "no more" row.
                        if (model.list.size < PAGESIZE){
                            if (pageNumber == 1){
                                mAdapter?.loadMoreModule?.loadMoreEnd(true)
                            } else {
                                mAdapter?.loadMoreModule?.loadMoreEnd()
                            }
                        } else {
                            mAdapter?.loadMoreModule?.loadMoreComplete()
                        }
                        // Example: a full first page sets pageNumber to 2 and keeps load-more on;
                        // a shorter second page is appended, ends loading and leaves pageNumber at
                        // 3.
                        pageNumber++;
                    }
                }
            }
        }
    }

    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
        // Only list calls drive load-more. pageNumber is not raised on failure, so a retry asks
        // for the same page again.
        if (action != "accountInfo") mAdapter?.loadMoreModule?.loadMoreFail()
    }
}
