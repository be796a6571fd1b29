// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, JitPack only): a non-2xx response.
package com.hjq.http.exception;

import okhttp3.Response;

public final class ResponseException extends HttpException {
    private final Response mResponse;

    public ResponseException(String message, Response response) {
        super(message);
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }
}
