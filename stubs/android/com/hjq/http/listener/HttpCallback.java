// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, JitPack only): a listener that hands on
// to another one (usually the activity); subclasses give the result type as type argument.
package com.hjq.http.listener;

import okhttp3.Call;

public class HttpCallback<T> implements OnHttpListener<T> {
    private final OnHttpListener mSource;

    public HttpCallback(OnHttpListener source) {
        mSource = source;
    }

    @Override
    public void onStart(Call call) {
        if (mSource != null) {
            mSource.onStart(call);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSucceed(T result) {
        if (mSource != null) {
            mSource.onSucceed(result);
        }
    }

    @Override
    public void onFail(Exception e) {
        if (mSource != null) {
            mSource.onFail(e);
        }
    }

    @Override
    public void onEnd(Call call) {
        if (mSource != null) {
            mSource.onEnd(call);
        }
    }
}
