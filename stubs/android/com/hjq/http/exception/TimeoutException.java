// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, JitPack only).
package com.hjq.http.exception;

public final class TimeoutException extends HttpException {
    public TimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
