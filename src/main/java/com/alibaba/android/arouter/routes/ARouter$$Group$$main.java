/*
 * Fills the route table for the "main" group with four activity routes for chat, login, photo
 * preview and video view. Each entry is keyed by its path and stores a RouteMeta with the activity
 * class, the same path, the group name and a map from parameter names to type codes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tordarix.guanggai.chat.activity.ChatActivity;
import com.tordarix.guanggai.ui.PhotoViewActivity;
import com.tordarix.guanggai.ui.VideoPlayActivity;
import com.tordarix.guanggai.ui.activityStudy.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$main implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/main/chat", RouteMeta.build(RouteType.ACTIVITY, ChatActivity.class, "/main/chat", "main", new HashMap<String, Integer>() {{put("targetId", 8); put("conv_title", 8); }}, -1, -2147483648));
        // Login declares no parameters, so null is passed where the other routes pass a map.
        atlas.put("/main/login", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/main/login", "main", null, -1, -2147483648));
        // The image list and the single image URL carry different type codes.
        atlas.put("/main/photopreview", RouteMeta.build(RouteType.ACTIVITY, PhotoViewActivity.class, "/main/photopreview", "main", new HashMap<String, Integer>() {{put("imageUrlList", 9); put("imageUrl", 8); }}, -1, -2147483648));
        atlas.put("/main/videoview", RouteMeta.build(RouteType.ACTIVITY, VideoPlayActivity.class, "/main/videoview", "main", new HashMap<String, Integer>() {{put("imageUrl", 8);}}, -1, -2147483648));
    }
}
