// Stand-in for SmartRefreshHeader 1.1.x (com.scwang.smartrefresh:SmartRefreshHeader, JCenter only):
// the served 2.x MaterialHeader (io.github.scwang90:refresh-header-material) under the 1.x name.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.util.AttributeSet;

public class MaterialHeader extends com.scwang.smart.refresh.header.MaterialHeader {
    public MaterialHeader(Context context) {
        super(context);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
