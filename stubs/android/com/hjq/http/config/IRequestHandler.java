// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, JitPack only): the response handler.
package com.hjq.http.config;

import android.content.Context;

import java.lang.reflect.Type;

import okhttp3.Response;

public interface IRequestHandler {
    /** Turns the raw response into the type the listener asked for. */
    Object requestSucceed(Context context, Response response, Type type) throws Exception;

    /** Maps a failure onto the exception the listener gets. */
    Exception requestFail(Context context, Exception e);
}
