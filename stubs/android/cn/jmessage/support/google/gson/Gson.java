// Stand-in for the Gson copy shaded into the JMessage SDK (cn.jiguang.sdk:jmessage, Jiguang repo
// only): hands on to com.google.gson.Gson (final, so wrapped rather than extended).
package cn.jmessage.support.google.gson;

import java.lang.reflect.Type;

public final class Gson {
    private final com.google.gson.Gson mGson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Type typeOfT) {
        try {
            return mGson.fromJson(json, typeOfT);
        } catch (com.google.gson.JsonSyntaxException e) {
            throw new JsonSyntaxException(e);
        }
    }
}
