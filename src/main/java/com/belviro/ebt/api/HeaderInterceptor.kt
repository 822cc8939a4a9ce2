/*
 * Adds the bearer token from Constants.ACCESS_TOKEN, a JSON accept header and a fixed User-Agent
 * to each request. The Authorization value is built anew each time a request passes through.
 */
package com.belviro.ebt.api

import com.belviro.ebt.utils.Constants

import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request().newBuilder().addHeader("Authorization", "Bearer " + Constants.ACCESS_TOKEN)
                .addHeader("accept", "application/json").addHeader("User-Agent","Iran EBT Project Android")
                .build()
        )
    }
}
