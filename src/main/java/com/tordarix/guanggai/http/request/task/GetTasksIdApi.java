/*
 * Request for "tasks/getTasksId" with a single id string, set through a chainable setter.
 */
package com.tordarix.guanggai.http.request.task;

import com.hjq.http.config.IRequestApi;

public class GetTasksIdApi implements IRequestApi {
    String id;

    public GetTasksIdApi setId(String id) {
        this.id = id;
        return this;
    }

    @Override
    public String getApi() {
        return "tasks/getTasksId";
    }
}
