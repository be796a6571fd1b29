/*
 * Returns true for null and for blank text, such as "" or "  ".
 */
package com.tordarix.guanggai.chat.jig;

public class ExampleUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
