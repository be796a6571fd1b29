// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, JitPack only): the login has expired.
package com.hjq.http.exception;

public final class TokenException extends HttpException {
    public TokenException(String message) {
        super(message);
    }
}
