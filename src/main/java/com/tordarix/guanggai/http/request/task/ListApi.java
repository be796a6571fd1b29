/*
 * Paged request for "tasks/list". The page number is held as a string and set through a chainable
 * setter.
 */
package com.tordarix.guanggai.http.request.task;

import com.hjq.http.config.IRequestApi;

public class ListApi implements IRequestApi {
    String pageNo;

    public ListApi setPageNo(String pageNo) {
        this.pageNo = pageNo;
        return this;
    }

    @Override
    public String getApi() {
        return "tasks/list";
    }
}
