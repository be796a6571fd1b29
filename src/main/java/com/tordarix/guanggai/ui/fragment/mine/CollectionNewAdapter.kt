/*
 * Binds each VideoInfoModel row, which may be null, into adapter_collection_new, showing its
 * image, name, type id and formatted creation time.
 */
package com.tordarix.guanggai.ui.fragment.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.base.VideoInfoModel
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.guanggai.R
import com.tordarix.guanggai.utils.ImageLoaderUtil

class CollectionNewAdapter :
        BaseQuickAdapter<VideoInfoModel?, BaseViewHolder>(R.layout.adapter_collection_new) {
    override fun convert(holder: BaseViewHolder, item: VideoInfoModel?) {
        // Safe calls pass null through when the item or a field is missing, and the time is
        // formatted only when createdAt is not null.
        ImageLoaderUtil.loadImgUncropped(holder.getView(R.id.iv_image), item?.mainPicture)
        holder.setText(com.tordarix.mvp.R.id.tv_name,item?.name)
                .setText(R.id.tv_collection,item?.typeId)
                .setText(R.id.tv_time,item?.createdAt?.let { DateTimeUtils.dealDateFormat(it) })
    }

}
