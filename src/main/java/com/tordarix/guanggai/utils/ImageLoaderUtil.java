package com.tordarix.guanggai.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads pictures by URL or path into image views.
 */
public class ImageLoaderUtil {

    /** Fills the view, cropping the picture to its shape. */
    public static void loadImg(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        Glide.with(imageView).load(url).centerCrop().into(imageView);
    }

    /** Shows the whole picture as the view's scale type lays it out. */
    public static void loadImgUncropped(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        Glide.with(imageView).load(url).into(imageView);
    }
}
