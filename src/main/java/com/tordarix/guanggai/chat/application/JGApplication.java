/*
 * Sets up, once per process, the libraries the screens depend on: utilities, routing, the HTTP
 * client with its server and response handler, the IM client, preferences and the activity stack.
 * It also holds static lists of IM users and groups shared between pages. getUserEntry maps the
 * signed-in IM user to the single local UserEntry that friend and request entries are keyed by.
 */
package com.tordarix.guanggai.chat.application;

import android.app.Application;

import com.alibaba.android.arouter.core.ShippedRoutes;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;
import com.blankj.utilcode.util.Utils;
import com.hjq.base.ActivityStackManager;
import com.hjq.base.ApiServices;
import com.hjq.base.utils.SharePreferenceManager;
import com.hjq.http.EasyConfig;
import com.tordarix.guanggai.chat.database.UserEntry;
import com.tordarix.guanggai.http.model.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;

/**
 * The app: starts the libraries every screen relies on and holds the IM caches the contact pages share.
 */
public class JGApplication extends Application {

    public static List<String> forAddFriend = new ArrayList<>();
    public static List<String> forAddIntoGroup = new ArrayList<>();
    public static List<UserInfo> mFriendInfoList = new ArrayList<>();
    public static List<GroupInfo> mGroupInfoList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        ShippedRoutes.register(new ARouter$$Root$$arouterapi(), new ARouter$$Providers$$arouterapi(), new ARouter$$Root$$app());
        ARouter.init(this);
        EasyConfig.with(ApiServices.getInstance().getOkHttpClient())
                .setServer(ApiServices.Companion.getApiUrls())
                .setHandler(new RequestHandler())
                .into();
        JMessageClient.init(this, true);
        SharePreferenceManager.init(this, "JGChat_configs");
        ActivityStackManager.getInstance().init(this);
    }

    /**
     * Returns null while no IM user is signed in. FriendEntry and the request entries match their
     * user field with ==. Finding the stored entry, or saving a new one, means every call for the
     * same username and appKey returns the same instance; a fresh UserEntry on each call would
     * match no friends.
     */
    public static UserEntry getUserEntry() {
        UserInfo myInfo = JMessageClient.getMyInfo();
        if (myInfo == null) {
            return null;
        }
        // the local entries live in memory: after a restart with a kept IM session the entry is made again
        UserEntry user = UserEntry.getUser(myInfo.getUserName(), myInfo.getAppKey());
        if (user == null) {
            user = new UserEntry(myInfo.getUserName(), myInfo.getAppKey());
            user.save();
        }
        return user;
    }
}
