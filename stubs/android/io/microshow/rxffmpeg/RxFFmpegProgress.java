// Stand-in for RxFFmpeg (com.github.microshow:RxFFmpeg, JitPack only): one report of a run.
package io.microshow.rxffmpeg;

public class RxFFmpegProgress {
    public static final int STATE_FINISH = 0;
    public static final int STATE_PROGRESS = 1;
    public static final int STATE_CANCEL = 2;

    public final int state;
    public final int progress;
    public final long progressTime;

    public RxFFmpegProgress(int state, int progress, long progressTime) {
        this.state = state;
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
