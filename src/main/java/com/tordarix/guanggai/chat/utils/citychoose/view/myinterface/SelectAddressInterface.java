package com.tordarix.guanggai.chat.utils.citychoose.view.myinterface;

/**
 * Receives what a picker dialog chose.
 */
public interface SelectAddressInterface {
    void setAreaString(String areaString);

    void setTime(String time);

    void setGender(String sex);
}
