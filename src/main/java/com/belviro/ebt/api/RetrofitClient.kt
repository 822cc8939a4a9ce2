/*
 * Builds one Retrofit instance on first use and hands out ApiCall implementations from it. Every
 * client shares the header interceptor, the Gson converter and the timeouts from Constants, given
 * in seconds.
 */
package com.belviro.ebt.api

import android.os.Handler
import android.os.Looper
import com.belviro.ebt.utils.Constants
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /**
     * Null until the first getService call, and null again briefly while
     * clearServiceAndCreateAgain runs.
     */
    private var retrofit: Retrofit? = null

    @get:JvmName("service")
    val service: ApiCall get() = getService()

    fun getService(): ApiCall {
        if (retrofit == null) {
            val gson = GsonBuilder()
                .create()

            retrofit = Retrofit.Builder().baseUrl(Constants.API_BASE_URL)
                .addConverterFactory(
                    GsonConverterFactory.create(
                        gson
                    )
                )
                .client(
                    OkHttpClient.Builder().addInterceptor(HeaderInterceptor())
                        .connectTimeout(Constants.CONNECT_TIME_OUT, TimeUnit.SECONDS).readTimeout(Constants.READ_TIME_OUT, TimeUnit.SECONDS)
                        .writeTimeout(Constants.WRITE_TIME_OUT, TimeUnit.SECONDS).build())
                // Callbacks touch views, so they run on the main thread wherever the app runs.
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
        }
        // create runs on every call, so each access to service returns a new proxy over the same
        // Retrofit instance.
        return retrofit!!.create(ApiCall::class.java)
    }

    /**
     * Drops the cached instance and rebuilds it at once, so later calls use a fresh OkHttp client.
     */
    fun clearServiceAndCreateAgain(){
        retrofit=null
        getService()
    }

}
