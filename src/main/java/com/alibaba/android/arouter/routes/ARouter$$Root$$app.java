/*
 * Maps each group name to the class whose loadInto fills that group's routes; these names match
 * the group strings used inside those classes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("chat", ARouter$$Group$$chat.class);
        routes.put("main", ARouter$$Group$$main.class);
    }
}
