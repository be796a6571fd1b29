// Stand-in for the JMessage IM SDK (cn.jiguang.sdk:jmessage, Jiguang repo only): result callback.
package cn.jpush.im.api;

public abstract class BasicCallback {
    /** responseCode 0 means success; responseMessage is never null. */
    public abstract void gotResult(int responseCode, String responseMessage);
}
