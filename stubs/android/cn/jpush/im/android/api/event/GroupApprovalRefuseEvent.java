// Stand-in for the JMessage IM SDK (cn.jiguang.sdk:jmessage, Jiguang repo only): a group owner
// refused a join (tests deliver it with JMessageClient.deliverEvent).
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;

import java.util.ArrayList;
import java.util.List;

public class GroupApprovalRefuseEvent {
    private final long gid;
    private final String appKey;
    private final List<String> toUsernames;

    public GroupApprovalRefuseEvent(long gid, String appKey, List<String> toUsernames) {
        this.gid = gid;
        this.appKey = appKey;
        this.toUsernames = new ArrayList<>(toUsernames);
    }

    public long getGid() {
        return gid;
    }

    /** The users whose join was refused. */
    public void getToUserInfoList(GetUserInfoListCallback callback) {
        JMessageClient.getUserInfoList(toUsernames, appKey, callback);
    }
}
