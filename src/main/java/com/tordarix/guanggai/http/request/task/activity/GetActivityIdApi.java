package com.tordarix.guanggai.http.request.task.activity;

import com.hjq.http.config.IRequestApi;

/**
 * Fetches one activity by id from activity/getActivityId.
 */
public class GetActivityIdApi implements IRequestApi {
    String id;

    public GetActivityIdApi setId(String id) {
        this.id = id;
        return this;
    }

    @Override
    public String getApi() {
        return "activity/getActivityId";
    }
}
