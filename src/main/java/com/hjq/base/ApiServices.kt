/*
 * Builds one shared Retrofit client whose OkHttp stack adds a stored auth token to every request
 * and saves any token the server sends back, so later calls reuse it. Callers reach the client
 * through getInstance or instance, which build SingletonHolder.INSTANCE on first use, and then
 * call create to get a service proxy. Both interceptors share the Authorization value kept in
 * SpUtils storage.
 */
package com.hjq.base

import android.text.TextUtils
import com.blankj.utilcode.util.Utils
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiServices {

    var mRetrofit: Retrofit
    var okHttpClient: OkHttpClient

    companion object {
        /**
         * These values are in seconds: connect, write and read each wait 30 seconds before they
         * fail.
         */
        const val DEFAULT_TIME_OUT = 30
        const val DEFAULT_READ_TIME_OUT = 30

        // base url: the setting "guanggai.baseUrl" points it at another server (the stand-in in tests and runs)
        val ApiUrls: String = System.getProperty("guanggai.baseUrl", "https://api.example/")

        /**
         * Renames the Java getter so that it does not clash with the getInstance function declared
         * below.
         */
        @get:JvmName("instance")
        val instance: ApiServices
            get() = getInstance()

        @JvmStatic
        fun getInstance(): ApiServices {
            return SingletonHolder.INSTANCE
        }
    }

    /**
     * The holder is set up on first access, so the client is built lazily and only once.
     */
    object SingletonHolder {
        val INSTANCE = ApiServices()
    }

    /**
     * 获取服务的动态代理
     * @param clazz
     * @param <T>
     * @return
    </T> */
    fun <T> create(clazz: Class<T>): T {
        return mRetrofit.create(clazz)
    }


    init {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(DEFAULT_TIME_OUT.toLong(), TimeUnit.SECONDS)//请求超时设置
        builder.writeTimeout(DEFAULT_TIME_OUT.toLong(), TimeUnit.SECONDS)//写入超时设置
        builder.readTimeout(DEFAULT_READ_TIME_OUT.toLong(), TimeUnit.SECONDS)//读取超时设置
        // Interceptors run in the order they are added, so this one wraps ResponseInterceptor. It
        // replaces any Authorization header with the stored value, or with an empty one if no
        // token is stored yet.
        builder.addInterceptor { chain ->
            val builder = chain.request().newBuilder()
            builder.header("Authorization", SpUtils.getString(Utils.getApp().applicationContext, "Authorization",  ""))
            builder.header("Content-Type", "application/json")
            chain.proceed(builder.build())
        }


        builder.addInterceptor(ResponseInterceptor())

        okHttpClient = builder.build()

        mRetrofit = Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(ApiUrls)
            .client(okHttpClient)
            .build()
    }

    class ResponseInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalResponse = chain.proceed(chain.request())
            val authtoken = originalResponse.header("Authorization");
            // A response header of abc is saved as Bearer abc, which the request interceptor then
            // sends on later calls. Responses without the header leave the stored token unchanged.
            if(!TextUtils.isEmpty(authtoken)){
                SpUtils.putString(Utils.getApp().applicationContext, "Authorization", "Bearer "+originalResponse.header("Authorization") );
            }
            return originalResponse;
        }
    }


    /**
     *  获取ssl的SocketFactory
     */
    @Throws(NoSuchAlgorithmException::class, KeyManagementException::class)
    fun getSSLSocketFactory(): SSLSocketFactory {
        val context = SSLContext.getInstance("TLS")
        context.init(
            null,
            arrayOf<TrustManager>(RealX509TrustManager()),
            SecureRandom()
        )
        return context.socketFactory
    }

}
