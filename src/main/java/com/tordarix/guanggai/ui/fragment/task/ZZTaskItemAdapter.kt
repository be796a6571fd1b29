/*
 * Binds each TaskModel row of rv_zz_item by setting only its name into tv_title; a null item
 * passes null text. LoadMoreModule lets the hosting list attach paging.
 */
package com.tordarix.guanggai.ui.fragment.task

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tordarix.guanggai.R
import com.tordarix.mvp.iview.TaskModel

class ZZTaskItemAdapter : BaseQuickAdapter<TaskModel?, BaseViewHolder>(R.layout.rv_zz_item), LoadMoreModule{
    override fun convert(helper: BaseViewHolder, item: TaskModel?) {
        helper.setText(R.id.tv_title, item?.name)
    }
}
