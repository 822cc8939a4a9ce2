/*
 * callRetrofit invokes one of these per call, with the body or a message.
 */
package com.belviro.ebt.api

interface RetrofitObject<B> {

    fun onSuccess(body: B)
    fun onFailure(message: String)
}
