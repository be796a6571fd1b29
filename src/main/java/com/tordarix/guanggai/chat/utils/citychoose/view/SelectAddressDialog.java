/*
 * Shows the shared region picker and passes the chosen region on as one string. Once a level is
 * picked, the listener joins the names of every non-null level, hands the result to the caller's
 * SelectAddressInterface and closes the dialog.
 */
package com.tordarix.guanggai.chat.utils.citychoose.view;

import android.content.Context;

import com.tordarix.guanggai.chat.utils.citychoose.view.myinterface.SelectAddressInterface;
import com.tordarix.guanggai.ui.activity.selectaddress.widget.BottomDialog;

/**
 * Region picker that hands the joined names (e.g. 浙江省杭州市西湖区) to a {@link SelectAddressInterface}.
 */
public class SelectAddressDialog extends BottomDialog {

    public SelectAddressDialog(Context context, SelectAddressInterface callback) {
        super(context);
        // Levels that are null are skipped and nothing separates the names. A pick that stops at
        // the city gives only the province and city names run together.
        setOnAddressSelectedListener((province, city, county, street, village) -> {
            StringBuilder area = new StringBuilder();
            if (province != null) area.append(province.name);
            if (city != null) area.append(city.name);
            if (county != null) area.append(county.name);
            if (street != null) area.append(street.name);
            if (village != null) area.append(village.name);
            callback.setAreaString(area.toString());
            dismiss();
        });
        // The dismiss request from the base dialog closes this dialog as well.
        setDialogDismisListener(this::dismiss);
    }
}
