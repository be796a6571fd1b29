/*
 * Plain holder for a change count, a code and a message.
 */
package com.tordarix.guanggai.ui.activity.selectaddress.bean;

public class AdressBean {
    public int changeCount;
    public String code;
    public String message;
}
