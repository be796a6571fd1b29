/*
 * Immutable value posted on the event bus, assembled through its Builder: the type names the kind,
 * and the conversation or friend id carries its data. Fields left unset on the builder arrive as
 * null or 0.
 */
package com.hjq.base;

import cn.jpush.im.android.api.model.Conversation;

/**
 * An app event on the EventBus: a conversation just created, or a friend just added.
 */
public class Event {

    private final EventType type;
    private final Conversation conversation;
    private final long friendId;

    /**
     * Private, so events can only be made through the Builder.
     */
    private Event(Builder builder) {
        type = builder.type;
        conversation = builder.conversation;
        friendId = builder.friendId;
    }

    public EventType getType() {
        return type;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public long getFriendId() {
        return friendId;
    }

    public static class Builder {
        private EventType type;
        private Conversation conversation;
        private long friendId;

        public Builder setType(EventType type) {
            this.type = type;
            return this;
        }

        public Builder setConversation(Conversation conversation) {
            this.conversation = conversation;
            return this;
        }

        public Builder setFriendId(long friendId) {
            this.friendId = friendId;
            return this;
        }

        /**
         * No checks: any combination of fields, including a null type, is accepted.
         */
        public Event build() {
            return new Event(this);
        }
    }
}
