/*
 * Binds a list of UserInfo rows, each showing a name and a checkbox image that is checked only on
 * the row whose adapter position equals selectPosition.
 */
package com.tordarix.guanggai.ui.activityStudy.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.UserInfo

class NickAdapter :
    BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.adapter_nick, null) {
/**
 * Starts at 0, so the first row is checked; after it changes, a row redraws only when it is bound
 * again.
 */
var selectPosition = 0
    override fun convert(holder: BaseViewHolder, item: UserInfo) {
        holder.setText(com.tordarix.mvp.R.id.tv_name,item.name)

        if (selectPosition==holder.adapterPosition){
            holder.setBackgroundResource(R.id.iv_image,R.drawable.ic_checkbox_checked)

        }else{
            holder.setBackgroundResource(R.id.iv_image,R.drawable.ic_compound_normal)
        }
    }
}
