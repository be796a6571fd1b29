/*
 * Binds each collected video to a grid cell that shows its play count and its poster, loaded with
 * Glide. Implementing LoadMoreModule supplies the loadMoreModule that the fragment uses for
 * paging.
 */
package com.tordarix.guanggai.ui.fragment.mine

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.VideoInfoModel
import com.tordarix.guanggai.R

class EditTheProductAdapter : BaseQuickAdapter<VideoInfoModel?, BaseViewHolder>(
    R.layout.adapter_collection_video), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: VideoInfoModel?) {
        holder.setText(R.id.tv_playCount,item?.playCount)

        Glide.with(context)
                .load(item?.poster)
                .into(holder.getView<ImageView>(R.id.iv_image))
    }
}
