/*
 * Pulls the auth_code value out of an authorisation result map. getAuthCode returns null when the
 * map, its result entry or the auth_code pair is missing.
 */
package com.tordarix.guanggai.ui.activityStudy.mine;

import android.text.TextUtils;

import java.util.Map;

/**
 * Result of Alipay's AuthTask.authV2: the map holds resultStatus, result and memo; result is a
 * query string such as {@code success="true"&auth_code="xx"&result_code="200"}.
 */
public class AuthResult {

    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Every pair is checked, so if auth_code appears twice, the last one wins.
        for (String pair : result.split("&")) {
            if (pair.startsWith("auth_code=")) {
                String value = pair.substring("auth_code=".length());
                authCode = removeBrackets ? removeBrackets(value) : value;
            }
        }
    }

    /**
     * Strips at most one quote from each end, so "xx" becomes xx. A lone opening quote is still
     * removed.
     */
    private static String removeBrackets(String value) {
        if (value.startsWith("\"")) {
            value = value.substring(1);
        }
        if (value.endsWith("\"")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public String getAuthCode() {
        return authCode;
    }
}
