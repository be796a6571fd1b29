// Stand-in for the Aliyun player SDK (com.aliyun.sdk.android:AliyunPlayer, Aliyun repo only): a
// play source given by URL.
package com.aliyun.player.source;

public class UrlSource {
    private String mUri;

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }
}
