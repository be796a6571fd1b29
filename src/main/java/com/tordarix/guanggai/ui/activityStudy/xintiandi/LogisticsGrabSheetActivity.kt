/*
 * Lists nearby shipping orders and lets the user grab one. DeliveryPresent makes the requests and
 * answers through successAction or failedAction, keyed by the action name. A successful grab
 * reloads the list by calling initData again.
 */
package com.tordarix.guanggai.ui.activityStudy.xintiandi

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.EmptyViewHelper
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.tordarix.guanggai.R
import com.tordarix.mvp.ipresent.DeliveryPresent
import com.tordarix.mvp.iview.DeliveryModel
import com.tordarix.mvp.iview.DeliveryView

/**
 * 物流抢单: shipping orders waiting near me; tv_commit grabs one.
 */
class LogisticsGrabSheetActivity : MyActivity(), DeliveryView {
    /**
     * Null until initView runs, so calls made through it before then are skipped.
     */
    private var present: DeliveryPresent? = null
    private val mAdapter = LogisticsGrabSheetAdapter()

    override fun getLayoutId(): Int = R.layout.activity_logistics_grab_sheet

    override fun initView() {
        setTitle("物流抢单")
        present = DeliveryPresent(this, mDisposable)
        findViewById<RecyclerView>(R.id.rcy_list).apply {
            layoutManager = LinearLayoutManager(this@LogisticsGrabSheetActivity)
            adapter = mAdapter
        }
        mAdapter.setOnItemChildClickListener { _, _, position ->
            showDialog()
            // The loading dialog shown here is hidden by whichever callback answers.
            present?.grabShipping(mAdapter.getItem(position).id)
        }
    }

    override fun initData() {
        present?.aroundShippings()
    }

    override fun <T> successAction(data: HttpData<T>, action: String) {
        // Any answer other than 200, for either action, hides the dialog and shows the server
        // message.
        if (200 != data.code) {
            hideDialog()
            toast(data.message)
            return
        }
        when (action) {
            "aroundShippings" -> {
                // Data that is not a list gives an empty list, and elements of other types are
                // dropped, so the adapter only ever gets DeliveryModel rows.
                val list = (data.data as? List<*>)?.filterIsInstance<DeliveryModel>().orEmpty()
                mAdapter.setList(list)
                if (list.isEmpty()) {
                    EmptyViewHelper.setErrEmpty(findViewById(R.id.rcy_list), "暂无相关数据")
                }
            }
            "grabShipping" -> {
                hideDialog()
                toast("抢单成功")
                initData()
            }
        }
    }

    override fun failedAction(errMessage: String?, action: String) {
        hideDialog()
        toast(errMessage)
    }
}
