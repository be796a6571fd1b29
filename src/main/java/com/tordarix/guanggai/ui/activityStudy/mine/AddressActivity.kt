/*
 * Shows the user's delivery addresses in a pull-to-refresh list, lets them add, edit or delete
 * one, and can hand a chosen address back to the caller. initView wires the presenter, adapter and
 * refresh listeners, and initData asks the presenter for the list. The presenter answers through
 * successAction or failedAction, with an action name telling which request finished. The shared
 * page counter decides whether a response replaces the rows (page 1) or appends to them, and every
 * add, edit or delete resets it to 1 and reloads.
 */
package com.tordarix.guanggai.ui.activityStudy.mine

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.base.EmptyViewHelper
import com.hjq.base.HttpData
import com.hjq.base.MessageDialog
import com.hjq.base.MyActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tordarix.guanggai.R
import com.tordarix.mvp.ipresent.AddressPresent
import com.tordarix.mvp.iview.AddressModel
import com.tordarix.mvp.iview.AddressView
import kotlinx.android.synthetic.main.activity_addresss.*

class AddressActivity : MyActivity(), AddressView {
    var addressAdapter: AddressAdapter? = null
    var present: AddressPresent? = null
    var page = 1


    // Handles each successful response: the action string picks between a delete confirmation and
    // a list load, and a non-200 code only shows the server message.
    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        if (data.code == 200) {
            when (action) {
                "removeDetailAddress" -> {
                    toast("数据删除成功")
                    // After a delete the list reloads from the first page so the removed row
                    // disappears.
                    page = 1
                    initData()
                }
                else -> {
                    // Any action other than the delete is treated as the address list, so its
                    // payload must be a list of AddressModel.
                    val list = data.data as MutableList<AddressModel?>
                    // Page 1 replaces the rows and re-enables load-more, while later pages append.
                    // For example, after one load-more page is 2 and the new rows go below the
                    // existing ones.
                    when (page) {
                        1 -> {
                            srl_page?.resetNoMoreData()
                            srl_page?.finishRefresh()
                            addressAdapter?.setNewData(list)
                        }
                        else -> addressAdapter?.addData(list)
                    }
                    // An empty first page shows the empty-state message in place of rows.
                    if (page == 1 && list.size == 0) {
                        srl_page?.finishLoadMoreWithNoMoreData()
                        EmptyViewHelper.setErrEmpty(rec_list, "还没有地址哦")
                    } else {
                        // myDeliveryAddr returns every address at once, so there is no next page.
                        srl_page?.finishLoadMoreWithNoMoreData()
                    }
                }
            }
        } else {
            toast(data.message)
        }
    }

    override fun failedAction(errMessage: String?, action: String) {
        // The spinner stops and a failed load-more gives its page back.
        toast(errMessage)
        srl_page?.finishRefresh(false)
        srl_page?.finishLoadMore(false)
        // Only a failed list load past page 1 rolls the counter back. For example, page 3 becomes
        // 2, so the next load-more asks for 3 again; a failed delete leaves the counter alone.
        if ("myDeliveryAddr" == action && page > 1) page -= 1
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_addresss
    }

    override fun initView() {
        getString("chooseAddress")
        present = AddressPresent(this, mDisposable)
        setTitle("我的地址")
        rec_list.layoutManager = LinearLayoutManager(this)
        addressAdapter = AddressAdapter()
        rec_list.adapter = addressAdapter
        // Pull-to-refresh restarts at page 1 and load-more moves to the next page; both refetch
        // through initData.
        srl_page.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                initData()
            }
        })
        srl_page.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page += 1
                initData()
            }
        })
        addressAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only a caller that asked to pick an address gets one back.
                if (getString("chooseAddress") == null) return
                val intent = Intent()
                // The returned address text is the region followed directly by the street address,
                // the same joining the adapter shows.
                intent.putExtra("address", addressAdapter?.getItem(position)?.region + addressAdapter?.getItem(position)?.address)
                intent.putExtra("addressId", addressAdapter?.getItem(position)?.id)
                intent.putExtra("name", addressAdapter?.getItem(position)?.name)
                intent.putExtra("phone", addressAdapter?.getItem(position)?.phone)
                // Result code 101 carries the picked address, id, name and phone back to the
                // caller before the screen closes.
                setResult(101, intent)
                finish()
            }


        })
        addressAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The edit icon opens UpdateSiteActivity with the address id, and any other
                // registered child view asks for delete confirmation first.
                when (view.id) {
                    R.id.iv_update ->
                        startActivityForResult(Intent(activity, UpdateSiteActivity::class.java).putExtra("id", addressAdapter?.getItem(position)?.id), object : BaseActivity.OnActivityCallback {
                            override fun onActivityResult(resultCode: Int, data: Intent?) {
                                // Whatever result comes back, the list reloads from page 1.
                                page = 1
                                initData()

                            }
                        })
                    else -> {
                        MessageDialog.Builder(this@AddressActivity)
                            .setMessage("确定要删除嘛？")
                            .setConfirm(getString(R.string.common_confirm))
                            .setCancel(getString(R.string.common_cancel))
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog) {
                                    // The delete is confirmed in successAction under the
                                    // "removeDetailAddress" action, which then reloads.
                                    present?.removeDetailAddress(addressAdapter?.getItem(position)?.id)
                                }

                                override fun onCancel(dialog: BaseDialog) {
                                }

                            })
                            .show()
                    }
                }
            }
        })


    }

    override fun initData() {
        // The page counter is not passed to this request.
        present?.myDeliveryAddr()
        tv_ok.setOnClickListener {
            // The add button opens UpdateSiteActivity without an id, and on return the list
            // reloads from page 1.
            startActivityForResult(Intent(activity, UpdateSiteActivity::class.java), object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    page = 1
                    initData()
                }
            })
        }
    }


}
