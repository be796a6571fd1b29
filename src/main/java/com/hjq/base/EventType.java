/*
 * Lists the two kinds of Event the app posts.
 */
package com.hjq.base;

public enum EventType {
    createConversation,
    addFriend
}
