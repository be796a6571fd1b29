/*
 * Null-safe string equality: two nulls match, and null never matches text.
 */
package com.tordarix.guanggai.chat.database;

final class Entries {

    private Entries() {
    }

    static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
