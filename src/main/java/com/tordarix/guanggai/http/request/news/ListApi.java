/*
 * Paged request for "infos/list" filtered by a kind id. Both values are strings, set through
 * setters that return this for chaining.
 */
package com.tordarix.guanggai.http.request.news;

import com.hjq.http.config.IRequestApi;

public class ListApi implements IRequestApi {
    String kindId;
    String pageNo;


    public ListApi setKindId(String kindId) {
        this.kindId = kindId;
        return this;
    }

    public ListApi setPageNo(String pageNo) {
        this.pageNo = pageNo;
        return this;
    }

    @Override
    public String getApi() {
        return "infos/list";
    }
}
