// Stand-in for the JMessage IM SDK (cn.jiguang.sdk:jmessage, Jiguang repo only): someone applies
// to join a group, or invites users into it (tests deliver it with JMessageClient.deliverEvent).
// Plain fields only, since the app stores the event as JSON.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;

import java.util.ArrayList;
import java.util.List;

public class GroupApprovalEvent {
    public enum Type { apply_join_group, invited_into_group }

    private final Type type;
    private final long gid;
    private final String reason;
    private final String fromUsername;
    private final String appKey;
    private final List<String> approvalUsernames;

    public GroupApprovalEvent(Type type, long gid, String reason, String fromUsername, String appKey,
                              List<String> approvalUsernames) {
        this.type = type;
        this.gid = gid;
        this.reason = reason;
        this.fromUsername = fromUsername;
        this.appKey = appKey;
        this.approvalUsernames = new ArrayList<>(approvalUsernames);
    }

    public Type getType() {
        return type;
    }

    public long getGid() {
        return gid;
    }

    public String getReason() {
        return reason;
    }

    public void getFromUserInfo(GetUserInfoCallback callback) {
        JMessageClient.getUserInfo(fromUsername, appKey, callback);
    }

    /** The users who would join: the applicant, or the invited users. */
    public void getApprovalUserInfoList(GetUserInfoListCallback callback) {
        JMessageClient.getUserInfoList(approvalUsernames, appKey, callback);
    }
}
