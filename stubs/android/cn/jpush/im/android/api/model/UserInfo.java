// Stand-in for the JMessage IM SDK (cn.jiguang.sdk:jmessage, Jiguang repo only): an IM user. The
// stand-in keeps no profiles on a server, so there is no note name; avatars are those a test sets.
package cn.jpush.im.android.api.model;

import android.text.TextUtils;

import cn.jpush.im.android.api.JMessageClient;

import java.io.File;

public class UserInfo {
    private final String userName;
    private final String nickname;
    private final String appKey;

    public UserInfo(String userName, String nickname, String appKey) {
        this.userName = userName;
        this.nickname = nickname;
        this.appKey = appKey;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNotename() {
        return null;
    }

    /** The app's user ids are numbers; other names get a stable number of their own. */
    public long getUserID() {
        try {
            return Long.parseLong(userName);
        } catch (NumberFormatException e) {
            return userName.hashCode() & 0xffffffffL;
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAvatar() {
        String[] avatar = JMessageClient.avatar(userName);
        return avatar == null ? null : avatar[0];
    }

    /** The downloaded avatar, or null when there is none or it is not downloaded yet. */
    public File getAvatarFile() {
        String[] avatar = JMessageClient.avatar(userName);
        return avatar == null || avatar[1] == null ? null : new File(avatar[1]);
    }

    public String getDisplayName() {
        if (!TextUtils.isEmpty(getNotename())) {
            return getNotename();
        }
        return TextUtils.isEmpty(nickname) ? userName : nickname;
    }
}
