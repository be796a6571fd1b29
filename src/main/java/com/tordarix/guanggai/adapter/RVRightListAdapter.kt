/*
 * Binds products into a load-more list, showing each item's first main picture, its name and a
 * price prefixed with the yuan sign.
 */
package com.tordarix.guanggai.adapter

import android.view.Gravity
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tordarix.guanggai.R
import com.tordarix.guanggai.widget.roundness.RCImageView
import com.tordarix.mvp.iview.ProductTypeModel

class RVRightListAdapter(var screenWidth : Int) : BaseQuickAdapter<ProductTypeModel, BaseViewHolder>(R.layout.rv_rightitem), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ProductTypeModel) {
        //得到ImageView 的布局参数，并设置边距
        val imageLayout = holder.getView<LinearLayout>(R.id.ll_img)
        // Copying the current params keeps their width and height while allowing a gravity and a
        // top margin to be set; the margin is in pixels.
        val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(imageLayout.layoutParams)
        params.gravity= Gravity.CENTER_VERTICAL;
        params.topMargin = 10
        //给ImageView 的布局设置参数
        imageLayout.layoutParams = params
        // Only the first entry of mainPictures is loaded, and the Glide request is tied to the
        // adapter's context.
        Glide.with(context!!).load(item?.mainPictures?.firstOrNull()?.picUrl).into(holder.getView<RCImageView>(
            R.id.riv_order_shop
        ))
        holder.setText(com.tordarix.mvp.R.id.tv_name, item?.name).setText(R.id.tv_price, "￥" + item?.price)
    }

}
