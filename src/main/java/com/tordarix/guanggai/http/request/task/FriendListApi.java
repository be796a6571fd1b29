/*
 * Paged request for "tasks/friendList". The page number is a string set through a chainable
 * setter.
 */
package com.tordarix.guanggai.http.request.task;

import com.hjq.http.config.IRequestApi;

public class FriendListApi implements IRequestApi {
    String pageNo;

    public FriendListApi setPageNo(String pageNo) {
        this.pageNo = pageNo;
        return this;
    }

    @Override
    public String getApi() {
        return "tasks/friendList";
    }
}
