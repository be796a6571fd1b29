package com.tordarix.guanggai.ui.activity.selectaddress.widget;

import com.tordarix.guanggai.ui.activity.selectaddress.bean.City;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.County;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Province;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Street;
import com.tordarix.mvp.iview.Village;

/**
 * Called once the last level is picked; levels below the picked one are null.
 */
public interface OnAddressSelectedListener {
    void onAddressSelected(Province province, City city, County county, Street street, Village village);
}
