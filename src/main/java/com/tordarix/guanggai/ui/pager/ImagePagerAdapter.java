/*
 * Shows a list of image sources as swipeable full-screen pages in the given activity, one
 * PhotoView per string, loaded by Glide. The pager calls instantiateItem to build and attach a
 * page, destroyItem to detach it, and isViewFromObject to match the two. Tapping any page finishes
 * the activity.
 */
package com.tordarix.guanggai.ui.pager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.hjq.base.aop.SingleClick;

import java.util.List;

/**
 *    desc   : 图片预览适配器
 */
public final class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener {

    public final Activity mActivity;
    public final List<String> mData;

    public ImagePagerAdapter(Activity activity, List<String> data) {
        mActivity = activity;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(mActivity);
        photoView.setOnClickListener(this);
        // Glide fills the view once the load completes, while the view is added to the container
        // right away.
        Glide.with(container.getContext()).load(mData.get(position)).into(photoView);
        container.addView(photoView);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        // 点击图片关闭预览页
        if (!mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as its key.
        return view == object;
    }
}
