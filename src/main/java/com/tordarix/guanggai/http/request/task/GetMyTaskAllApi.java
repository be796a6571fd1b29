/*
 * Parameterless request that only supplies the "tasks/getMyTaskAll" path to the HTTP library.
 */
package com.tordarix.guanggai.http.request.task;

import com.hjq.http.config.IRequestApi;

public class GetMyTaskAllApi implements IRequestApi {
    @Override
    public String getApi() {
        return "tasks/getMyTaskAll";
    }
}
