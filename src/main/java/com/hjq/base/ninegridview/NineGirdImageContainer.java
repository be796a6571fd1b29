/*
 * Stacks a full-size, centre-cropped image with a small delete icon pinned to the top end corner.
 * NineGridView creates one per picture and shows or hides the icon through setDeleteMode.
 */
package com.hjq.base.ninegridview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 九宫格的一格：图片，编辑模式下右上角带删除按钮
 */
public class NineGirdImageContainer extends FrameLayout {

    private final ImageView mImageView;
    private final ImageView mDeleteView;

    public NineGirdImageContainer(Context context) {
        super(context);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The icon side is 20dp in pixels, for example 60 px at density 3.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        mDeleteView = new ImageView(context);
        addView(mDeleteView, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public ImageView getDeleteView() {
        return mDeleteView;
    }

    /**
     * A resource id of 0 keeps the icon's current image, but visibility still follows deleteMode.
     */
    void setDeleteMode(boolean deleteMode, int icDeleteResId) {
        mDeleteView.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        if (icDeleteResId != 0) {
            mDeleteView.setImageResource(icDeleteResId);
        }
    }
}
