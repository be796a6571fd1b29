// Stand-in for the Aliyun player SDK (com.aliyun.sdk.android:AliyunPlayer, Aliyun repo only): the
// player interface with its states and scale modes.
package com.aliyun.player;

import android.view.SurfaceHolder;

public interface IPlayer {
    int unknow = -1;
    int idle = 0;
    int initalized = 1;
    int prepared = 2;
    int started = 3;
    int paused = 4;
    int stopped = 5;
    int error = 7;

    enum ScaleMode { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_TO_FILL }

    interface OnStateChangedListener {
        void onStateChanged(int newState);
    }

    void setOnStateChangedListener(OnStateChangedListener listener);

    void setDisplay(SurfaceHolder holder);

    void redraw();

    void setLoop(boolean loop);

    boolean isLoop();

    void setScaleMode(ScaleMode mode);

    ScaleMode getScaleMode();

    void prepare();

    void start();

    void pause();

    void stop();

    void release();
}
