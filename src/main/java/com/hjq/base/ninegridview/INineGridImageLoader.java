/*
 * NineGridView calls this once per picture on every rebuild, passing that cell's ImageView.
 */
package com.hjq.base.ninegridview;

import android.content.Context;
import android.widget.ImageView;

/**
 * 九宫格的图片加载器
 */
public interface INineGridImageLoader {

    void displayNineGridImage(Context context, String url, ImageView imageView);
}
