// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, JitPack only).
package com.hjq.http.exception;

public final class DataException extends HttpException {
    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}
