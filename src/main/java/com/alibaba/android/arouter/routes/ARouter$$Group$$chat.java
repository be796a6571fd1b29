/*
 * Registers the two routes of the "chat" group, putting each path into the given table with a
 * RouteMeta that records the activity class, the path again, the group name and its parameter map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tordarix.guanggai.chat.activity.FriendSettingActivity;
import com.tordarix.guanggai.chat.activity.GroupNotFriendActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$chat implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // Both chat routes declare one parameter, serverUserId, with the same type code, each
        // filled through an anonymous HashMap initializer block.
        atlas.put("/chat/friendinfo", RouteMeta.build(RouteType.ACTIVITY, GroupNotFriendActivity.class, "/chat/friendinfo", "chat", new HashMap<String, Integer>() {{put("serverUserId", 8);}}, -1, -2147483648));
        atlas.put("/chat/setting", RouteMeta.build(RouteType.ACTIVITY, FriendSettingActivity.class, "/chat/setting", "chat", new HashMap<String, Integer>() {{put("serverUserId", 8);}}, -1, -2147483648));
    }
}
