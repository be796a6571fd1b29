/*
 * Plugs an OkHttp call factory into Glide so that images addressed by a GlideUrl are fetched as
 * InputStreams. Glide calls the nested Factory's build to get a loader, and the loader's
 * buildLoadData pairs each URL with an OkHttpFetcher built from the same call factory. The factory
 * instance handed to Factory is passed to every loader it builds.
 */
package com.tordarix.guanggai.http.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;

public class OkHttpLoader implements ModelLoader<GlideUrl, InputStream> {

    public final Call.Factory mFactory;

    public OkHttpLoader(Call.Factory factory) {
        mFactory = factory;
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl glideUrl, int width, int height, Options options) {
        // The GlideUrl itself becomes the key of the LoadData, while width, height and options
        // play no part in the fetch.
        return new LoadData<>(glideUrl, new OkHttpFetcher(mFactory, glideUrl));
    }

    @Override
    public boolean handles(GlideUrl glideUrl) {
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        public final Call.Factory mFactory;

        Factory(Call.Factory factory) {
            mFactory = factory;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpLoader(mFactory);
        }

        @Override
        public void teardown() {
            // 当前加载器工厂被销毁的时候会回调此方法，这里无需处理
        }
    }
}
