/*
 * Parameterless request that only supplies the "activity/getMyListAll" path to the HTTP library.
 */
package com.tordarix.guanggai.http.request.task;

import com.hjq.http.config.IRequestApi;

public class GetMyListAllApi implements IRequestApi {
    @Override
    public String getApi() {
        return "activity/getMyListAll";
    }
}
