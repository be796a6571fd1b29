// Stand-in for the Aliyun player SDK (com.aliyun.sdk.android:AliyunPlayer, Aliyun repo only). The
// player decodes nothing: it keeps its settings and walks the player states (idle, initalized,
// prepared, started, paused, stopped, error), telling the state listener on the main thread.
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;

public class AliPlayerFactory {
    public static AliPlayer createAliPlayer(Context context) {
        return new StatePlayer();
    }

    private static final class StatePlayer implements AliPlayer {
        private OnStateChangedListener mListener;
        private int mState = idle;
        private UrlSource mSource;
        private CacheConfig mCacheConfig;
        private SurfaceHolder mDisplay;
        private boolean mLoop;
        private ScaleMode mScaleMode = ScaleMode.SCALE_ASPECT_FIT;

        private void moveTo(int state) {
            if (mState == state) {
                return;
            }
            mState = state;
            OnStateChangedListener listener = mListener;
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(state));
            }
        }

        @Override
        public void setOnStateChangedListener(OnStateChangedListener listener) {
            mListener = listener;
        }

        @Override
        public void setDataSource(UrlSource source) {
            mSource = source;
            moveTo(initalized);
        }

        @Override
        public void setCacheConfig(CacheConfig config) {
            mCacheConfig = config;
        }

        @Override
        public void setDisplay(SurfaceHolder holder) {
            mDisplay = holder;
        }

        @Override
        public void redraw() {
            // Nothing is drawn on the surface by the stand-in.
        }

        @Override
        public void setLoop(boolean loop) {
            mLoop = loop;
        }

        @Override
        public boolean isLoop() {
            return mLoop;
        }

        @Override
        public void setScaleMode(ScaleMode mode) {
            mScaleMode = mode;
        }

        @Override
        public ScaleMode getScaleMode() {
            return mScaleMode;
        }

        @Override
        public void prepare() {
            // Unlike the real player, which loads the source asynchronously and can fail on an
            // unreachable URL, this moves state at once: any non-null URI gives prepared, and only
            // a missing source or URI gives error.
            moveTo(mSource == null || mSource.getUri() == null ? error : prepared);
        }

        @Override
        public void start() {
            if (mState == prepared || mState == paused) {
                moveTo(started);
            }
        }

        @Override
        public void pause() {
            if (mState == started) {
                moveTo(paused);
            }
        }

        @Override
        public void stop() {
            if (mState != idle) {
                moveTo(stopped);
            }
        }

        @Override
        public void release() {
            mListener = null;
            mDisplay = null;
            mSource = null;
            mCacheConfig = null;
            mState = idle;
        }
    }
}
