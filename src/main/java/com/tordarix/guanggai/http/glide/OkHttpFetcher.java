/*
 * Loads one image for Glide through OkHttp. loadData copies the GlideUrl's address and headers
 * into a request and enqueues it. OkHttp later calls onFailure or onResponse on its own thread,
 * and these forward to Glide's callback. Glide calls cleanup when it has finished reading, which
 * closes the response body, and cancel may come from any thread.
 */
package com.tordarix.guanggai.http.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches one image through OkHttp, with the GlideUrl's headers.
 */
public class OkHttpFetcher implements DataFetcher<InputStream>, Callback {

    private final Call.Factory mFactory;
    private final GlideUrl mUrl;
    /**
     * Volatile so that cancel() on another thread sees the call that loadData created.
     */
    private volatile Call mCall;
    /**
     * Kept so that cleanup can close it after Glide has read the stream.
     */
    private ResponseBody mBody;
    private DataCallback<? super InputStream> mCallback;

    public OkHttpFetcher(Call.Factory factory, GlideUrl url) {
        mFactory = factory;
        mUrl = url;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        // mUrl.toStringUrl() supplies the address. Each header entry is added with addHeader.
        Request.Builder builder = new Request.Builder().url(mUrl.toStringUrl());
        for (Map.Entry<String, String> header : mUrl.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        // The callback is stored before the call is enqueued, so a quick response always finds it.
        mCallback = callback;
        mCall = mFactory.newCall(builder.build());
        // enqueue runs the call asynchronously. The fetcher is the OkHttp callback.
        mCall.enqueue(this);
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // Network errors, including a cancelled call, reach Glide as a failed load.
        mCallback.onLoadFailed(e);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // The body is stored even when the response failed, so cleanup closes it in both cases.
        mBody = response.body();
        if (response.isSuccessful() && mBody != null) {
            mCallback.onDataReady(mBody.byteStream());
        } else {
            // A non-2xx status, or a missing body, fails with the status message and code, for
            // example 404.
            mCallback.onLoadFailed(new HttpException(response.message(), response.code()));
        }
    }

    @Override
    public void cleanup() {
        // Closing the body also closes the stream handed out by onDataReady.
        if (mBody != null) {
            mBody.close();
        }
        // Drops the callback reference.
        mCallback = null;
    }

    @Override
    public void cancel() {
        // The volatile field is read once, so a null check and a cancel act on the same call.
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // REMOTE tells Glide that the data came from the network.
        return DataSource.REMOTE;
    }
}
