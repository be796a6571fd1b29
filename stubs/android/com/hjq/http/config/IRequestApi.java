// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, JitPack only): the request description.
package com.hjq.http.config;

/** A request: getApi() is the path under the server, the object's fields are the parameters. */
public interface IRequestApi {
    String getApi();
}
