package com.tordarix.guanggai.adapter

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tordarix.guanggai.R
import com.tordarix.guanggai.widget.roundness.RCImageView
import com.tordarix.mvp.iview.ProductTypeModel

class RVRightListAdapter(var screenWidth : Int) : BaseQuickAdapter<ProductTypeModel, BaseViewHolder>(R.layout.rv_rightitem), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, s: ProductTypeModel) {
        //得到ImageView 的布局参数，并设置边距
        val imageView = holder.getView<LinearLayout>(R.id.ll_img)
        // Copying the current params keeps the width and height from the layout and adds the
        // gravity and margins that LinearLayout params carry.
        val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(imageView.layoutParams)
        params.gravity= Gravity.CENTER_VERTICAL;
        // Layout margins are in pixels, not dp.
        params.topMargin = 10
        //给ImageView 的布局设置参数
        imageView.layoutParams = params
        // Only the first main picture is shown.
        Glide.with(context!!).load(s?.mainPictures?.firstOrNull()?.picUrl).into(holder.getView<View>(
            R.id.riv_order_shop
        ) as RCImageView)
        holder.setText(com.tordarix.mvp.R.id.tv_name, s?.name).setText(R.id.tv_price, "￥" + s?.price)
    }

}
