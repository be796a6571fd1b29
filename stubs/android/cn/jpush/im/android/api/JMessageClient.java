// Stand-in for the JMessage IM SDK (cn.jiguang.sdk:jmessage, Jiguang repo only). Nothing talks to
// an IM server: the signed-in user is kept in the app's preferences across launches, every callback
// answers success (code 0) on the main thread, and tests hand server events to the registered
// receivers with deliverEvent.
package cn.jpush.im.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jpush.im.android.api.callback.GetGroupIDListCallback;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.event.ContactNotifyEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class JMessageClient {
    private static final String PREFS = "jmessage";
    private static final String KEY_USER = "userName";
    private static final List<Object> RECEIVERS = new CopyOnWriteArrayList<>();
    private static final Map<String, String[]> AVATARS = new HashMap<>();
    private static Context sContext;
    /** Stand-in only: while true, the friend list lookup fails as it does with no network. */
    public static boolean friendListFails;

    /** Once per process (tests start a new application each time): receivers and conversations start empty. */
    public static void init(Context context, boolean msgRoaming) {
        sContext = context.getApplicationContext();
        RECEIVERS.clear();
        Conversation.singleConversations().clear();
        AVATARS.clear();
        friendListFails = false;
    }

    /** Stand-in only: the user's avatar (a media id) and its local file once downloaded (null: not yet). */
    public static void setAvatar(String userName, String mediaId, String file) {
        AVATARS.put(userName, new String[]{mediaId, file});
    }

    /** Stand-in helper behind UserInfo's avatar getters. */
    public static String[] avatar(String userName) {
        return AVATARS.get(userName);
    }

    /** Any non-empty name and password sign in; the user stays signed in until logout. */
    public static void login(String userName, String password, BasicCallback callback) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            post(() -> callback.gotResult(871301, "Invalid parameter"));
            return;
        }
        prefs().edit().putString(KEY_USER, userName).apply();
        post(() -> callback.gotResult(0, "Success"));
    }

    public static void logout() {
        prefs().edit().remove(KEY_USER).apply();
        Conversation.singleConversations().clear();
    }

    /** The signed-in user, or null. */
    public static UserInfo getMyInfo() {
        String userName = prefs().getString(KEY_USER, null);
        return userName == null ? null : new UserInfo(userName, null, appKey());
    }

    public static void getUserInfo(String userName, String appKey, GetUserInfoCallback callback) {
        UserInfo info = new UserInfo(userName, null, TextUtils.isEmpty(appKey) ? appKey() : appKey);
        post(() -> callback.gotResult(0, "Success", info));
    }

    /** Stand-in helper behind the event classes' user list getters. */
    public static void getUserInfoList(List<String> userNames, String appKey, GetUserInfoListCallback callback) {
        List<UserInfo> list = new ArrayList<>();
        for (String userName : userNames) {
            list.add(new UserInfo(userName, null, TextUtils.isEmpty(appKey) ? appKey() : appKey));
        }
        post(() -> callback.gotResult(0, "Success", list));
    }

    /** The stand-in has no way to create or join groups, so the signed-in user is in none. */
    public static void getGroupIDList(GetGroupIDListCallback callback) {
        post(() -> callback.gotResult(0, "Success", new ArrayList<>()));
    }

    public static void getGroupInfo(long groupId, GetGroupInfoCallback callback) {
        post(() -> callback.gotResult(0, "Success", new GroupInfo(groupId)));
    }

    public static Conversation getSingleConversation(String userName) {
        return Conversation.singleConversations().get(userName);
    }

    /** The signed-in user's conversations, newest first. */
    public static List<Conversation> getConversationList() {
        List<Conversation> list;
        synchronized (Conversation.singleConversations()) {
            list = new ArrayList<>(Conversation.singleConversations().values());
        }
        Collections.reverse(list);
        return list;
    }

    public static void registerEventReceiver(Object receiver) {
        if (!RECEIVERS.contains(receiver)) {
            RECEIVERS.add(receiver);
        }
    }

    public static void unRegisterEventReceiver(Object receiver) {
        RECEIVERS.remove(receiver);
    }

    /**
     * Stand-in only: delivers an event as if the IM server had sent it. Friend answers update the
     * friend list first; then every registered receiver's public onEvent / onEventMainThread method
     * taking this event's type is called on the main thread.
     */
    public static void deliverEvent(Object event) {
        if (event instanceof ContactNotifyEvent) {
            ContactNotifyEvent contact = (ContactNotifyEvent) event;
            Set<String> friends = friendNames();
            if (contact.getType() == ContactNotifyEvent.Type.invite_accepted) {
                friends.add(contact.getFromUsername());
            } else if (contact.getType() == ContactNotifyEvent.Type.contact_deleted) {
                friends.remove(contact.getFromUsername());
            }
            prefs().edit().putStringSet(friendsKey(), friends).apply();
        }
        for (Object receiver : RECEIVERS) {
            for (Method method : receiver.getClass().getMethods()) {
                if ((method.getName().equals("onEvent") || method.getName().equals("onEventMainThread"))
                        && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    post(() -> {
                        try {
                            method.invoke(receiver, event);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        } catch (InvocationTargetException e) {
                            throw new RuntimeException(e.getCause());
                        }
                    });
                }
            }
        }
    }

    /** Friends of the signed-in user: those whose invitation answer was accepted. */
    static List<UserInfo> friends() {
        List<UserInfo> list = new ArrayList<>();
        for (String userName : friendNames()) {
            list.add(new UserInfo(userName, null, appKey()));
        }
        return list;
    }

    private static Set<String> friendNames() {
        return new HashSet<>(prefs().getStringSet(friendsKey(), new HashSet<>()));
    }

    private static String friendsKey() {
        return "friends_" + prefs().getString(KEY_USER, "");
    }

    /** The app key from the manifest's JPUSH_APPKEY, as the SDK reads it. */
    private static String appKey() {
        try {
            ApplicationInfo info = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            String key = info.metaData == null ? null : info.metaData.getString("JPUSH_APPKEY");
            return key == null ? "" : key;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static SharedPreferences prefs() {
        if (sContext == null) {
            throw new IllegalStateException("JMessageClient.init was not called");
        }
        return sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
