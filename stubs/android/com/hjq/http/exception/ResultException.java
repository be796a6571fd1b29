// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, JitPack only): the server answered, but
// with a failed business result.
package com.hjq.http.exception;

public final class ResultException extends HttpException {
    private final Object mData;

    public ResultException(String message, Object data) {
        super(message);
        mData = data;
    }

    public Object getData() {
        return mData;
    }
}
