// Stand-in for the JMessage IM SDK (cn.jiguang.sdk:jmessage, Jiguang repo only): a local single
// chat conversation, kept in memory for the signed-in user until logout.
package cn.jpush.im.android.api.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Conversation {
    private static final Map<String, Conversation> SINGLE = Collections.synchronizedMap(new LinkedHashMap<>());

    private final String targetId;

    private Conversation(String targetId) {
        this.targetId = targetId;
    }

    public static Conversation createSingleConversation(String userName) {
        return SINGLE.computeIfAbsent(userName, Conversation::new);
    }

    /** Stand-in store behind JMessageClient's conversation lookups and logout (in creation order). */
    public static Map<String, Conversation> singleConversations() {
        return SINGLE;
    }

    public String getTargetId() {
        return targetId;
    }
}
