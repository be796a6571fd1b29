package com.tordarix.guanggai.ui.fragment.commodityPurchase

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.TaskModel

class YWTaskItemAdapter :
    BaseQuickAdapter<TaskModel, BaseViewHolder>(R.layout.rv_yw_item),
    LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: TaskModel) {

        helper.setText(R.id.tv_title, item?.name)
            .setText(R.id.tv_executorName, "执行人：${item?.executorName}")
            .setGone(R.id.tv_executorName, TextUtils.isEmpty(item?.executorName))
    }
}
