/*
 * Hosts two ZZTaskFragment lists, the tasks the 庄主 executes and the tasks he publishes, in one
 * container and switches between them from a radio group by showing one and hiding the other. Both
 * children are looked up by tag before being created, so a re-created view reuses the instances
 * the fragment manager restored. The 发布 button opens ReleaseTaskActivity and is hidden whenever
 * rb1, the execute list, is checked.
 */
package com.tordarix.guanggai.ui.fragment.task

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.hjq.base.MyFragment
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activity.CopyActivity
import com.tordarix.guanggai.ui.activityStudy.commodityPurchase.ReleaseTaskActivity

class PerformTaskFragment : MyFragment<CopyActivity>() {
    companion object {
        @JvmStatic
        fun newInstance(): PerformTaskFragment {
            return PerformTaskFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_perform_task
    }

    override fun initView() {
            // A re-created view finds its children restored by the fragment manager.
            val ztFragment = childFragmentManager.findFragmentByTag("庄主执行") ?: ZZTaskFragment.newInstance("庄主执行","庄主执行")
            val zfFragment = childFragmentManager.findFragmentByTag("庄主发布") ?: ZZTaskFragment.newInstance("庄主发布","庄主发布")

            // Both children are added in one transaction, so checking only ztFragment stands for
            // both; the execute list starts shown and the publish list starts hidden.
            if (!ztFragment.isAdded) childFragmentManager.beginTransaction()
                .add(R.id.content_fragment, ztFragment, "庄主执行")
                .show(ztFragment)
                .add(R.id.content_fragment, zfFragment, "庄主发布")
                .hide(zfFragment)
                .commit()
        var tv_fabu = requireView().findViewById<TextView>(R.id.tv_fabu)
        // The starting visibility is read from rb1 so that it agrees with the rule the listener
        // below applies on every later switch.
        tv_fabu.visibility = if (requireView().findViewById<RadioButton>(R.id.rb1).isChecked) View.GONE else View.VISIBLE
            tv_fabu.setOnClickListener {
                // 发布
                startActivity(ReleaseTaskActivity::class.java)
            }

        val rg_group = requireView().findViewById<RadioGroup>(R.id.rg_group)
            // Show and hide only toggle visibility, so both lists stay added and keep their loaded
            // state and scroll position across switches.
            rg_group?.setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    // 庄主执行：显示执行任务列表，隐藏发布按钮
                    R.id.rb1 -> {
                        childFragmentManager.beginTransaction()
                            .show(ztFragment).hide(zfFragment)
                            .commit()
                        requireView().findViewById<TextView>(R.id.tv_fabu).visibility = View.GONE
                    }
                    // 庄主发布：显示发布任务列表和发布按钮
                    R.id.rb2 -> {
                        childFragmentManager.beginTransaction()
                            .show(zfFragment).hide(ztFragment)
                            .commit()
                        requireView().findViewById<TextView>(R.id.tv_fabu).visibility = View.VISIBLE
                    }
                }
            }
    }

    override fun initData() {

    }
}
