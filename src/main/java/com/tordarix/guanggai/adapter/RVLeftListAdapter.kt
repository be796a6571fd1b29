/*
 * Binds product types into a list, marking the row at selectedPosition with a colored background
 * and a visible divider; all other rows stay white.
 */
package com.tordarix.guanggai.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.ProductTypeModel

class RVLeftListAdapter : BaseQuickAdapter<ProductTypeModel, BaseViewHolder>(R.layout.rv_item) {

    var selectedPosition = 0;

    override fun convert(holder: BaseViewHolder, item: ProductTypeModel) {

        // Rows restyle only when they are rebound, so after changing selectedPosition the adapter
        // must be notified before the highlight moves.
        if (selectedPosition == holder.position){
            holder.setBackgroundResource(R.id.ll_types,R.color.color2361942F)
            holder.setVisible(R.id.ll_fgx,true)
        }else{
            holder.setBackgroundResource(R.id.ll_types,R.color.white)
            holder.setVisible(R.id.ll_fgx,false)
        }
        holder.setText(com.tordarix.mvp.R.id.tv_name, item?.name)
    }
}
