/*
 * Makes Glide load GlideUrl images through the app's shared OkHttp client instead of its own
 * default loader.
 */
package com.tordarix.guanggai.http.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.hjq.base.ApiServices;

import java.io.InputStream;

/**
 * Sends Glide's image loads through the app's OkHttp client (declared in the manifest as a GlideModule).
 */
public class OkHttpGlideModule implements GlideModule {

    /**
     * Left empty, so Glide's default options apply.
     */
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // replace() drops the existing loaders for GlideUrl to InputStream and adds
        // OkHttpLoader.Factory, built on the client from ApiServices.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpLoader.Factory(ApiServices.getInstance().getOkHttpClient()));
    }
}
