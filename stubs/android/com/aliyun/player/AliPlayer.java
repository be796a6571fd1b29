// Stand-in for the Aliyun player SDK (com.aliyun.sdk.android:AliyunPlayer, Aliyun repo only): the
// URL player.
package com.aliyun.player;

import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;

public interface AliPlayer extends IPlayer {
    void setDataSource(UrlSource source);

    void setCacheConfig(CacheConfig config);
}
