// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, JitPack only).
package com.hjq.http.exception;

public final class NetworkException extends HttpException {
    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
