// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, JitPack only).
package com.hjq.http.exception;

public final class ServerException extends HttpException {
    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
