/*
 * Binds each image URL to one page layout by loading it into iv_image with Glide.
 * PhotoViewActivity supplies the list, and ViewPager2 shows one item per page.
 */
package com.tordarix.guanggai.ui

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tordarix.guanggai.R

class PhotoViewAdapter : BaseQuickAdapter<String?, BaseViewHolder>(R.layout.adapter_photoview,null) {
    override fun convert(holder: BaseViewHolder, item: String?) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_image))
    }
}
