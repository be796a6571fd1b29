package com.tordarix.guanggai.chat.utils.photovideo.takevideo.utils;

import android.content.Context;
import android.net.Uri;

/**
 * File helpers of the video recorder; path lookup is shared with {@link com.hjq.base.utils.FileUtils}.
 */
public class FileUtils {

    public static String getRealPathFromUri(Context context, Uri uri) {
        return com.hjq.base.utils.FileUtils.getRealPathFromUri(context, uri);
    }
}
