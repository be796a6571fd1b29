/*
 * Turns raw OkHttp responses into the value type a request asks for, and maps failures onto the
 * HTTP library's exception types. requestSucceed checks the status, then picks a conversion by the
 * requested Type: the Response itself, a decoded Bitmap, the body text, a JSONObject, a JSONArray,
 * or else a Gson object whose business code is checked when it is an HttpData. requestFail
 * classifies any thrown exception and logs the result before returning it.
 */
package com.tordarix.guanggai.http.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jmessage.support.google.gson.Gson;
import cn.jmessage.support.google.gson.JsonSyntaxException;

import com.hjq.base.HttpData;
import com.hjq.http.EasyLog;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.exception.CancelException;
import com.hjq.http.exception.DataException;
import com.hjq.http.exception.HttpException;
import com.hjq.http.exception.NetworkException;
import com.hjq.http.exception.ResponseException;
import com.hjq.http.exception.ResultException;
import com.hjq.http.exception.ServerException;
import com.hjq.http.exception.TimeoutException;
import com.hjq.http.exception.TokenException;
import com.tordarix.guanggai.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RequestHandler implements IRequestHandler {
    @Override
    public Object requestSucceed(Context context, Response response, Type type) throws Exception {
        // Any status outside the 2xx range fails before the body is read, and the exception
        // carries the response.
        if (!response.isSuccessful()) {
            // 返回响应异常
            throw new ResponseException(context.getString(R.string.http_server_error), response);
        }
        ResponseBody body = response.body();
        if (body == null) {
            // A missing body yields null for every requested type, even Response or Bitmap,
            // because this check comes first.
            return null;
        }

        // 如果要的是 Response 对象就直接返回
        if (Response.class.equals(type)) {
            return response;
        }

        // 如果要的是 Bitmap 就解码响应流返回
        if (Bitmap.class.equals(type)) {
            // The body stream is consumed here, so no text is read or logged for Bitmap requests;
            // decodeStream returns null when the bytes are not an image.
            return BitmapFactory.decodeStream(body.byteStream());
        }

        // 获取 ResponseBody 的 String 值
        // 这里解释一下：调用 ResponseBody.toString() 返回的不是响应 * 体而是一串类名加哈希值，需要调用 string() 才是响应 * 体
        // 特别说明：ResponseBody.string()、ResponseBody.bytes()、ResponseBody.byteStream() 这三个方法同一时间只能调用一个，不能同时调用多个
        String text;
        try {
            text = body.string();
        } catch (IOException e) {
            // 返回结果读取异常
            throw new DataException(context.getString(R.string.http_data_explain_error), e);
        }

        // 打印 Json
        EasyLog.json(text);

        if (String.class.equals(type)) {
            return text;
        }

        if (JSONObject.class.equals(type)) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                // 返回结果读取异常
                throw new DataException(context.getString(R.string.http_data_explain_error), e);
            }
        }

        if (JSONArray.class.equals(type)) {
            try {
                return new JSONArray(text);
            } catch (JSONException e) {
                // 返回结果读取异常
                throw new DataException(context.getString(R.string.http_data_explain_error), e);
            }
        }

        // Every type not matched above falls through to Gson, and a new Gson instance is made on
        // each call.
        Gson gson = new Gson();
        Object data = null;
        try {
            data = gson.fromJson(text, type);
        } catch (JsonSyntaxException e) {
            // 返回结果读取异常
            throw new DataException(context.getString(R.string.http_data_explain_error), e);
        }
        // 检查 Http 业务错误
        if (data instanceof HttpData) {
            // 获取 Http 响应码
            if (((HttpData<?>) data).getCode() == 200 || ((HttpData<?>) data).getCode() == 400) {
                return data;
            } else if (((HttpData<?>) data).getCode() == 1001) {
                throw new TokenException(context.getString(R.string.http_account_error));
            } else {
                // 请求成功，但是请求结果是失败的
                throw new ResultException(((HttpData<?>) data).getMessage(), data);
            }
        }
        // Results that are not HttpData come back without any code check.
        return data;
    }

    @Override
    public Exception requestFail(Context context, Exception e) {
        HttpException httpException;
        // Exceptions already in the HttpException family, TokenException included, are passed
        // through unchanged.
        if (e instanceof HttpException) {
            if (e instanceof TokenException) {
                if (context instanceof Activity) {
                }
            }
            httpException = (HttpException) e;
        } else if (e instanceof SocketTimeoutException) {
            httpException = new TimeoutException(context.getString(R.string.http_server_out_time), e);
        } else if (e instanceof UnknownHostException) {
            // An unknown host is split by whether the device has a connected active network: if it
            // does, the fault is reported as a server error, otherwise as a network error.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                // 有网络，服务器不稳定
                httpException = new ServerException(context.getString(R.string.http_server_error), e);
            } else {
                // 没有网络，一般是手机断开了网络连接
                httpException = new NetworkException(context.getString(R.string.http_network_error), e);
            }
        } else if (e instanceof IOException) {
            // This branch comes after the timeout and unknown-host checks because both of those
            // are IOException subclasses; any other IOException becomes a CancelException with an
            // empty message.
            httpException = new CancelException("", e);
        } else {
            // Everything else is wrapped in a plain HttpException that keeps the original message.
            httpException = new HttpException(e.getMessage(), e);
        }
        EasyLog.print(httpException);
        return httpException;
    }
}
