/*
 * Paged request for "address/getAddressByuser". The page number is passed as a string and set
 * through a chainable setter.
 */
package com.tordarix.guanggai.http.request.mine;

import com.hjq.http.config.IRequestApi;

public class GetAddressByuserApi implements IRequestApi {
    String pageNo;

    public GetAddressByuserApi setPageNo(String pageNo) {
        this.pageNo = pageNo;
        return this;
    }

    @Override
    public String getApi() {
        return "address/getAddressByuser";
    }
}
