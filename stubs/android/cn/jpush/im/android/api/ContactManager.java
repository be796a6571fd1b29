// Stand-in for the JMessage IM SDK (cn.jiguang.sdk:jmessage, Jiguang repo only): the friend list.
package cn.jpush.im.android.api;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;

public class ContactManager {
    /** The signed-in user's IM friends (see JMessageClient.deliverEvent). */
    public static void getFriendList(GetUserInfoListCallback callback) {
        JMessageClient.post(() -> callback.gotResult(0, "Success", JMessageClient.friends()));
    }
}
