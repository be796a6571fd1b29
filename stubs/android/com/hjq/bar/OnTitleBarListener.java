// Stand-in for TitleBar (com.hjq:titlebar 8.x, JCenter/JitPack only): the click listener.
package com.hjq.bar;

import android.view.View;

public interface OnTitleBarListener {
    void onLeftClick(View v);

    void onTitleClick(View v);

    void onRightClick(View v);
}
