// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, JitPack only): a POST request. The
// IRequestApi's non-null fields and the global parameters go as a JSON body (multipart when a
// field holds a File) to server + getApi(); the OkHttp response is turned into the listener's type
// by the configured IRequestHandler off the main thread, and the listener is called on the main
// thread.
package com.hjq.http.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.hjq.http.EasyConfig;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.listener.OnHttpListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class PostRequest {
    private final LifecycleOwner mLifecycleOwner;
    private IRequestApi mRequestApi;

    public PostRequest(LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
    }

    public PostRequest api(IRequestApi api) {
        mRequestApi = api;
        return this;
    }

    public void request(OnHttpListener<?> listener) {
        EasyConfig config = EasyConfig.getInstance();
        IRequestHandler handler = config.getHandler();
        Context context = mLifecycleOwner instanceof Fragment
                ? ((Fragment) mLifecycleOwner).requireContext() : (Context) mLifecycleOwner;
        Type type = resultType(listener);

        Map<String, Object> params = config.getParams();
        boolean multipart = false;
        // Every non-static, non-synthetic field up the class chain is sent under its Java field
        // name. EasyHttp itself skips fields marked @HttpIgnore and sends @HttpRename fields under
        // the given key, but this stub reads no annotations.
        for (Class<?> c = mRequestApi.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    Object value = field.get(mRequestApi);
                    // Unset fields are not sent.
                    if (value != null) {
                        params.put(field.getName(), value);
                        multipart |= value instanceof File;
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        RequestBody body;
        if (multipart) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() instanceof File) {
                    File file = (File) entry.getValue();
                    builder.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                } else {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            body = builder.build();
        } else {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(params));
        }

        Request request = new Request.Builder()
                .url(config.getServer() + mRequestApi.getApi())
                .post(body)
                .build();
        Call call = config.getClient().newCall(request);
        @SuppressWarnings("unchecked")
        OnHttpListener<Object> target = (OnHttpListener<Object>) listener;
        post(() -> target.onStart(call));
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Object result = handler.requestSucceed(context, response, type);
                    post(() -> target.onSucceed(result));
                } catch (Exception e) {
                    Exception failure = handler.requestFail(context, e);
                    post(() -> target.onFail(failure));
                } finally {
                    response.close();
                }
                post(() -> target.onEnd(call));
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Exception failure = handler.requestFail(context, e);
                post(() -> target.onFail(failure));
                post(() -> target.onEnd(call));
            }
        });
    }

    /** Runs on the main thread unless the owner has been destroyed by then. */
    private void post(Runnable runnable) {
        // When the owner has been destroyed, the callbacks are only dropped here and the OkHttp
        // call still runs to its end. EasyHttp instead cancels the owner's calls once its
        // lifecycle reaches ON_DESTROY.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mLifecycleOwner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                runnable.run();
            }
        });
    }

    /** The type argument the listener's class gives to OnHttpListener (or HttpCallback). */
    private static Type resultType(Object listener) {
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type parent = c.getGenericSuperclass();
            if (parent instanceof ParameterizedType && OnHttpListener.class
                    .isAssignableFrom((Class<?>) ((ParameterizedType) parent).getRawType())) {
                return ((ParameterizedType) parent).getActualTypeArguments()[0];
            }
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType
                        && ((ParameterizedType) t).getRawType() == OnHttpListener.class) {
                    return ((ParameterizedType) t).getActualTypeArguments()[0];
                }
            }
        }
        return Object.class;
    }
}
