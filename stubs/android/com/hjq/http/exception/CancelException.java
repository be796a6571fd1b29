// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, JitPack only).
package com.hjq.http.exception;

public final class CancelException extends HttpException {
    public CancelException(String message, Throwable cause) {
        super(message, cause);
    }
}
