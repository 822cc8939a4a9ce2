package com.belviro.ebt.api

import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds one lazily built Retrofit instance shared across the app.
 */
object RetrofitClient {

    private var retrofit: Retrofit? = null

    fun getService(): ApiCall {
        if (retrofit == null) {
            val gson = GsonBuilder()
                .create()

            // The base URL ends with "/", so relative paths in ApiCall resolve under /Api/.
            retrofit = Retrofit.Builder().baseUrl("https://shop.example/Api/")
                .addConverterFactory(
                    GsonConverterFactory.create(
                        gson
                    )
                )
                .client(
                    OkHttpClient.Builder().addInterceptor(HeaderInterceptor())
                        .connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS).build())
                .build()
        }
        // create returns a new proxy each time, but all proxies share the same client.
        return retrofit!!.create(ApiCall::class.java)
    }

    /**
     * Drops the cached instance and builds a fresh one, so the next getService uses new settings.
     */
    fun clearServiceAndCreateAgain(){
        retrofit=null
        getService()
    }

}
