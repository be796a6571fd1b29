/*
 * Shows one paged list of money records whose source is chosen by two arguments. The first is a
 * section title in param1, and the second is a tab index from 0 to 2 in param2; loadData maps the
 * pair to one of six UserPresent calls. Pages start at 1, and each successful WithDrawListModel
 * response is passed to the adapter with the current pageNumber, which then advances. Scrolling to
 * the end requests pageNumber again.
 */
package com.tordarix.guanggai.ui.activityStudy.mine

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.hjq.base.HttpData
import com.hjq.base.MyFragment
import com.hjq.base.PAGESIZE
import com.hjq.base.utils.setRefreshAndLoadMoreData
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activity.CopyActivity
import com.tordarix.mvp.ipresent.UserPresent
import com.tordarix.mvp.iview.UserView
import com.tordarix.mvp.iview.WithDrawListModel

import kotlinx.android.synthetic.main.fragment_income_expenditure.*

private const val ARG_PARAM1 = "param1"

private const val ARG_PARAM2 = "param2"

class IncomeAndExpenditureFragment : MyFragment<CopyActivity>() ,UserView {
    var param1: String? = null
    /**
     * Bundle.getInt gives 0 when the key is missing, which selects the first branch of each
     * section.
     */
    var param2: Int? = 0
    var mAdapter:IncomeAndExpenditureAdapter?=null

    /**
     * Names the page the next load-more will request. It advances only in successAction, so a
     * failed page is asked for again.
     */
    var pageNumber:Int=1

    var userPresent: UserPresent? = null

    override fun getLayoutId(): Int = R.layout.fragment_income_expenditure

    override fun initView() {
        userPresent = UserPresent(this, mDisposable)

        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getInt(ARG_PARAM2)
        }

        rcy_list?.layoutManager = LinearLayoutManager(_mContext)

        mAdapter = IncomeAndExpenditureAdapter()

        rcy_list.adapter = mAdapter

        pageNumber = 1
        // Resetting to 1 makes a recreated view start from the first page. A successful first load
        // moves the counter to 2 for the first load-more.
        loadData(1)

        //上拉加载
        mAdapter?.loadMoreModule?.isAutoLoadMore = true
        // Load-more does not fire while the first page is too short to fill the list.
        mAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        mAdapter?.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                initLoadMore()
            }
        })
    }

    override fun initData() {
    }

    fun initLoadMore(){
        loadData(pageNumber)
    }

    fun loadData(pageNumber: Int){
        // An unknown param1, or a param2 outside 0 to 2, matches no branch and sends no request.
        // For example, newInstance("我的支出", 1) leads to wechatDisburse(pageNumber, PAGESIZE).
        when(param1){
            "我的收益"->{
                when(param2){
                    0->{
                        userPresent?.withdraw(pageNumber,PAGESIZE)
                    }
                    1->{
                        userPresent?.withdrew(pageNumber,PAGESIZE)
                    }
                    2->{
                        userPresent?.proceeds(pageNumber,PAGESIZE)
                    }
                }
            }
            "我的支出"->{
                when(param2){
                    0->{
                        userPresent?.alipayDisburse(pageNumber,PAGESIZE)
                    }
                    1->{
                        userPresent?.wechatDisburse(pageNumber,PAGESIZE)
                    }
                    2->{
                        userPresent?.balanceDisburse(pageNumber,PAGESIZE)
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment IncomeAndExpenditureFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: Int) =
                IncomeAndExpenditureFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putInt(ARG_PARAM2, param2)
                    }
                }
    }

    /**
     * Whatever the action, the list is updated only by a 200 code with a WithDrawListModel
     * payload. For example, after the first page succeeds, the adapter gets page 1 and pageNumber
     * becomes 2, so the next scroll asks for page 2.
     */
    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        if (200 == data.code){
            if (data.data is WithDrawListModel){
                val mData: WithDrawListModel = data.data
                mAdapter?.setRefreshAndLoadMoreData(rcy_list,
                    mData.list,pageNumber)

                pageNumber++
            }
        }
    }

    /**
     * Failures show the error and mark load-more failed; pageNumber is not advanced, so a retry
     * asks for the same page.
     */
    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
        mAdapter?.loadMoreModule?.loadMoreFail()
    }
}
