/*
 * A WebView subclass whose every constructor runs the given Context through getFixedContext before
 * handing it to WebView, so on API 21 and 22 the view is built on a fresh configuration context
 * and on all other levels on the caller's own context.
 */
package com.tordarix.guanggai.ui.activityStudy;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context) {
        super(getFixedContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * 仅在 API 21、22 上返回使用新 Configuration 创建的 Context
     *
     * @param c 原 Context 实例
     * @return 返回适用于 WebView 的 Context
     */
    public static Context getFixedContext(Context c) {
        // The range is LOLLIPOP inclusive to M exclusive, that is API 21 and 22 only; for example
        // SDK_INT 23 fails the second test and falls through to return c unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return c.createConfigurationContext(new Configuration());
        }
        return c;
    }
}
