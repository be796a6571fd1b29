/*
 * Parameterless request that only names the "goods_kind/list" path.
 */
package com.tordarix.guanggai.http.request.task;

import com.hjq.http.config.IRequestApi;

public class GoodsKindApi implements IRequestApi {
    @Override
    public String getApi() {
        return "goods_kind/list";
    }
}
