/*
 * Holds two public static string constants shared across the app.
 */
package com.tordarix.guanggai.utils;

public class Constants {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String JPUSHID = "YOUR_JPUSH_APP_KEY"; //JPUSHID

}
