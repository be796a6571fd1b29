/*
 * Base screen for pages switched by a tab strip. initView builds a FragmentPagerAdapter over
 * fragmentList and titles, then links a RecyclerTabLayout to the pager through TabAdapter.
 * Clicking a tab sets the pager's current item, and each bound tab takes its colours from whether
 * it is the indicator position.
 */
package com.tordarix.guanggai.ui.activityStudy

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.hjq.base.MyActivity
import com.hjq.widget.layout.NoScrollViewPager
import com.tordarix.guanggai.R
import com.tordarix.guanggai.widget.RecyclerTabLayout

/**
 * Tabs drawn by a RecyclerTabLayout over a NoScrollViewPager: tab i is titles[i] and shows
 * fragmentList[i]. Subclasses fill both lists in initView before calling super.
 */
abstract class TabPagerActivity : MyActivity() {
    @JvmField
    val fragmentList = ArrayList<Fragment>()
    protected val titles = ArrayList<String>()

    /**
     * All subclasses share this layout, which must contain viewpager and recycler_tab_layout.
     */
    override fun getLayoutId(): Int = R.layout.activity_edit_the_product

    override fun initView() {
        val viewPager = findViewById<NoScrollViewPager>(R.id.viewpager)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = fragmentList[position]
            override fun getCount(): Int = fragmentList.size
            // titles needs at least as many entries as fragmentList, or this throws
            // IndexOutOfBoundsException.
            override fun getPageTitle(position: Int): CharSequence = titles[position]
        }
        // Every page stays alive, so switching tabs keeps each list as it was.
        viewPager.offscreenPageLimit = fragmentList.size
        findViewById<RecyclerTabLayout>(R.id.recycler_tab_layout).setUpWithAdapter(TabAdapter(viewPager))
    }

    override fun initData() {}

    private inner class TabAdapter(viewPager: ViewPager) : RecyclerTabLayout.Adapter<RecyclerView.ViewHolder>(viewPager) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // With two titles on a 1080 px wide screen, each tab is 540 px. onCreateViewHolder
            // runs only when getItemCount (titles.size) is above zero, so the division never sees
            // zero.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_edit_the_product, parent, false)
            // The tabs share the screen width equally.
            view.findViewById<View>(R.id.ll_goods_student).layoutParams.width =
                resources.displayMetrics.widthPixels / titles.size
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun getItemCount(): Int = titles.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val name = holder.itemView.findViewById<TextView>(com.tordarix.mvp.R.id.tv_name)
            // currentIndicatorPosition comes from RecyclerTabLayout.Adapter. The selected tab gets
            // white text on the button_bg61942f background; the others get dark text on white.
            val selected = position == currentIndicatorPosition
            name.text = titles[position]
            name.setTextColor(ContextCompat.getColor(this@TabPagerActivity, if (selected) R.color.white else R.color.color_black_333333))
            name.setBackgroundResource(if (selected) R.drawable.button_bg61942f else R.color.white)
            // adapterPosition is read at click time, so a click follows the holder's current
            // position after rebinding.
            holder.itemView.setOnClickListener { viewPager.currentItem = holder.adapterPosition }
        }
    }
}
