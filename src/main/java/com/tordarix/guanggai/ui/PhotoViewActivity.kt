/*
 * Shows a list of image URLs as horizontally swiped pages and opens at a chosen picture. ARouter
 * injection fills imageUrl and imageUrlList from the launch intent. initView then takes the list
 * from getStringArrayList, hands it to PhotoViewAdapter and positions the ViewPager2.
 */
package com.tordarix.guanggai.ui

import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.launcher.ARouter
import com.hjq.base.MyActivity
import com.tordarix.guanggai.R
import kotlinx.android.synthetic.main.activity_photo_view.*

class PhotoViewActivity : MyActivity() {
    @JvmField var imageUrl: String? = null
    @JvmField var imageUrlList: ArrayList<String>? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_photo_view
    }

    override fun initView() {
        ARouter.getInstance().inject(this)
        // This runs after inject, so this value replaces the injected list.
        imageUrlList = getStringArrayList("imageUrlList");
        val photoViewAdapter = PhotoViewAdapter()
        viewPager2.orientation = ViewPager2.ORIENTATION_HORIZONTAL;
        photoViewAdapter.setList(imageUrlList)
        viewPager2.adapter = photoViewAdapter
        // Opens at the tapped picture.
        viewPager2.setCurrentItem(maxOf(0, imageUrlList?.indexOf(getString("imageUrl")) ?: 0), false)

    }

    override fun initData() {
    }
}
