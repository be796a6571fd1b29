// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, JitPack only): the result listener.
package com.hjq.http.listener;

import okhttp3.Call;

public interface OnHttpListener<T> {
    default void onStart(Call call) {
    }

    void onSucceed(T result);

    void onFail(Exception e);

    default void onEnd(Call call) {
    }
}
