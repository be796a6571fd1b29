/*
 * Two-tab task screen built on TabPagerActivity. Tab i shows TaskRushFragment.newInstance(i), and
 * both lists are filled before super.initView builds the pager from them.
 */
package com.tordarix.guanggai.ui.activityStudy.xintiandi

import com.tordarix.guanggai.ui.activityStudy.TabPagerActivity
import com.tordarix.guanggai.ui.fragment.xintiandi.TaskRushFragment

/**
 * 任务抢单: tasks from friends (tab 0) and public tasks (tab 1).
 */
class TaskRushActivity : TabPagerActivity() {
    override fun initView() {
        setTitle("任务抢单")
        titles.add("好友任务")
        titles.add("公开任务")
        fragmentList.add(TaskRushFragment.newInstance(0))
        fragmentList.add(TaskRushFragment.newInstance(1))
        super.initView()
    }
}
