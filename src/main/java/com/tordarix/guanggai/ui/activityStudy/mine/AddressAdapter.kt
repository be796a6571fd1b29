/*
 * Binds each address to a list row showing its name, its phone, and its region joined to the
 * street address. It also registers the edit and delete views so their taps reach the activity's
 * child-click listener.
 */
package com.tordarix.guanggai.ui.activityStudy.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.AddressModel

class AddressAdapter : BaseQuickAdapter<AddressModel?, BaseViewHolder>(R.layout.adapter_addresss, null) {
    init {
        addChildClickViewIds(R.id.iv_update, R.id.ll_del)
    }

    override fun convert(baseViewHolder: BaseViewHolder, itemBaseModel: AddressModel?) {
        baseViewHolder.setText(com.tordarix.mvp.R.id.tv_name, itemBaseModel!!.name)
        baseViewHolder.setText(R.id.tv_top, itemBaseModel.phone)
        baseViewHolder.setText(R.id.tv_addres, itemBaseModel.region + itemBaseModel.address)
        // The default marker stays visible only when isDefault is exactly "1".
        baseViewHolder.setGone(R.id.tv_give, itemBaseModel.isDefault != "1")

    }

}
