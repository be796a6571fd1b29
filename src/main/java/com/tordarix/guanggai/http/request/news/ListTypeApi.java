/*
 * Sends "infos/list" with no parameters, the same path the filtered news list request uses.
 */
package com.tordarix.guanggai.http.request.news;

import com.hjq.http.config.IRequestApi;

public class ListTypeApi implements IRequestApi {
    @Override
    public String getApi() {
        return "infos/list";
    }
}
