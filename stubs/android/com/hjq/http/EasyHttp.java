// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, JitPack only): the entry point.
package com.hjq.http;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.request.PostRequest;

public final class EasyHttp {
    /** A POST request whose callbacks stop once the owner (activity or fragment) is destroyed. */
    public static PostRequest post(LifecycleOwner lifecycleOwner) {
        return new PostRequest(lifecycleOwner);
    }
}
