// Stand-in for RxFFmpeg (com.github.microshow:RxFFmpeg, JitPack only; native ffmpeg). It does not
// transcode: the input named after -i is copied to the output (the last argument), with progress
// reports by bytes copied; exit() cancels a running copy.
package io.microshow.rxffmpeg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    private volatile boolean mCancelled;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        return Flowable.create(emitter -> {
            mCancelled = false;
            long start = System.currentTimeMillis();
            // Only the value after -i and the last argument are read. Every other option that
            // ffmpeg would apply, such as codecs, filters or seek times, is ignored, so the output
            // is a byte copy of the input.
            int i = Arrays.asList(command).indexOf("-i");
            if (i < 0 || i + 1 >= command.length - 1 || command[i + 1] == null) {
                throw new IllegalArgumentException("no input in: " + Arrays.toString(command));
            }
            File input = new File(command[i + 1]);
            File output = new File(command[command.length - 1]);
            if (output.getParentFile() != null) {
                output.getParentFile().mkdirs();
            }
            long total = Math.max(1, input.length());
            long copied = 0;
            int reported = -1;
            try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (mCancelled) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    copied += n;
                    int progress = (int) (copied * 100 / total);
                    if (progress != reported) {
                        reported = progress;
                        emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_PROGRESS, progress,
                                System.currentTimeMillis() - start));
                    }
                }
            }
            if (mCancelled) {
                output.delete();
                emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_CANCEL, reported, 0));
            } else {
                emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_FINISH, 100,
                        System.currentTimeMillis() - start));
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
    }

    public void exit() {
        mCancelled = true;
    }
}
