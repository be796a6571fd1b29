// Stand-in for the JMessage IM SDK (cn.jiguang.sdk:jmessage, Jiguang repo only): the friend list.
package cn.jpush.im.android.api;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;

public class ContactManager {
    /** The signed-in user's IM friends (see JMessageClient.deliverEvent). */
    public static void getFriendList(GetUserInfoListCallback callback) {
        if (JMessageClient.friendListFails) {
            JMessageClient.post(() -> callback.gotResult(871310, "Network not available", null));
            return;
        }
        JMessageClient.post(() -> callback.gotResult(0, "Success", JMessageClient.friends()));
    }
}
