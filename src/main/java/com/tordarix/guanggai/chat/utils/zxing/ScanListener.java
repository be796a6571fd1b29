package com.tordarix.guanggai.chat.utils.zxing;

import android.os.Bundle;

import com.google.zxing.Result;

public interface ScanListener {

    /** A code was read; bundle holds the crop rectangle ("width", "height") of the preview frame. */
    void scanResult(Result rawResult, Bundle bundle);

    void scanError(Exception e);
}
