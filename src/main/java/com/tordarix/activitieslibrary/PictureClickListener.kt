/*
 * Routes a tap on a nine-grid item by its URL: an originUrl ending in "mp4" opens the video view
 * with that URL, and any other URL opens the photo preview with the tapped URL plus every URL in
 * the list.
 */
package com.tordarix.activitieslibrary

import com.alibaba.android.arouter.launcher.ARouter
import com.hjq.base.ninegridview.NineGirdImageContainer
import com.hjq.base.ninegridview.NineGridBean
import com.hjq.base.ninegridview.NineGridView

import java.util.ArrayList

class PictureClickListener(private val list: MutableList<NineGridBean>) :
        NineGridView.onItemClickListener {
    /**
     * The item is read from the listener's own list by position, so gridBean and imageContainer go
     * unused and list must hold the grid's items in grid order.
     */
    override fun onNineGirdItemClick(position: Int, gridBean: NineGridBean?, imageContainer: NineGirdImageContainer?) {
        //点击图片
        if (list[position].originUrl.endsWith("mp4")) {
            //视频
            ARouter.getInstance().build("/main/videoview").withString("imageUrl", list[position].originUrl).navigation()
        } else {//正常图片
            //显示imageview
            val mutableList = mutableListOf<String>()
            // Copies every originUrl in list order, mp4 entries included; e.g. for [a.jpg, b.mp4,
            // c.jpg], tapping c.jpg sends c.jpg and all three URLs.
            for (bean in list) {
                mutableList.add(bean.originUrl)
            }
            ARouter.getInstance().build("/main/photopreview").withString("imageUrl", list[position].originUrl).withStringArrayList("imageUrlList", ArrayList<String>(mutableList)).navigation()

        }
    }

    /**
     * Adding and deleting grid items are ignored by this listener.
     */
    override fun onNineGirdAddMoreClick(cha: Int) {}
    override fun onNineGirdItemDeleted(position: Int, gridBean: NineGridBean?, imageContainer: NineGirdImageContainer?) {}
}
