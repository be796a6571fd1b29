// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, JitPack only): base of its failures.
package com.hjq.http.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
