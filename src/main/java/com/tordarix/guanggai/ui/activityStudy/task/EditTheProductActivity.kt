package com.tordarix.guanggai.ui.activityStudy.task

import com.tordarix.guanggai.ui.activityStudy.TabPagerActivity
import com.tordarix.guanggai.ui.fragment.task.EditTheProductFragment

/**
 * 商品管理: my products on sale (tab 0) and taken down (tab 1). The fragments reload each other
 * through fragmentList after a product moves.
 */
class EditTheProductActivity : TabPagerActivity() {
    override fun initView() {
        setTitle("商品管理")
        titles.add("已上架")
        titles.add("已下架")
        fragmentList.add(EditTheProductFragment.newInstance(0))
        fragmentList.add(EditTheProductFragment.newInstance(1))
        super.initView()
    }
}
