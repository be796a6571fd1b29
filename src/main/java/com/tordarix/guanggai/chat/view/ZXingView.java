package com.tordarix.guanggai.chat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image layer of the scan screen (a picked picture over the camera preview).
 */
public class ZXingView extends AppCompatImageView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
