package com.tordarix.guanggai.widget;

import android.widget.EditText;

/**
 * Input rules for amount fields.
 */
public class EditTextUtil {

    /**
     * Rewrites the field as a money amount: at most integerDigits digits before the point and two
     * after, one point, no leading zeros; ".5" becomes "0.5". Call it on each text change.
     */
    public static void keepTwoDecimals(EditText editText, int integerDigits) {
        String text = editText.getText().toString();
        int dot = text.indexOf('.');
        String intPart = dot < 0 ? text : text.substring(0, dot);
        String decPart = dot < 0 ? null : text.substring(dot + 1).replace(".", "");
        while (intPart.length() > 1 && intPart.startsWith("0")) {
            intPart = intPart.substring(1);
        }
        if (intPart.length() > integerDigits) {
            intPart = intPart.substring(0, integerDigits);
        }
        if (decPart != null) {
            if (intPart.isEmpty()) {
                intPart = "0";
            }
            if (decPart.length() > 2) {
                decPart = decPart.substring(0, 2);
            }
        }
        String fixed = decPart == null ? intPart : intPart + "." + decPart;
        if (!fixed.equals(text)) {
            editText.setText(fixed);
            editText.setSelection(fixed.length());
        }
    }
}
