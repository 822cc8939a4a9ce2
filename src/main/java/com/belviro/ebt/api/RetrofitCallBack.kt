/*
 * Runs a Retrofit call asynchronously with a network check and an optional progress view, and
 * routes the outcome to a RetrofitObject. RetrofitClient posts callbacks to the main looper, so
 * the view changes and the RetrofitObject methods run on the main thread.
 */
package com.belviro.ebt.api

import android.content.Context
import android.view.View

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object RetrofitCallBack {

    private const val NO_CONNECTION = "لطفا از اتصال دستگاه به اینترنت اطمینان حاصل کنید و دوباره تلاش کنید"

    fun <T> callRetrofit(
        call: Call<T>,
        context: Context,
        progress: View?,
        retrofitObject: RetrofitObject<T>
    ) {
        // The progress view is shown only after the network check passes, and both callbacks hide
        // it again.
        if (CheckNetwork.isNetworkAvailable(context)) {
            progress?.visibility = View.VISIBLE
            call.enqueue(object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    progress?.visibility = View.GONE
                    // A timeout or a dropped connection, though a network is reported
                    retrofitObject.onFailure(NO_CONNECTION)
                }

                override fun onResponse(call: Call<T>, response: Response<T>) {
                    progress?.visibility = View.GONE
                    // A non-2xx status passes the server's error body text as the message, for
                    // example the body string of a 400 reply.
                    if (response.isSuccessful) {
                        retrofitObject.onSuccess(response.body()!!)
                    } else {
                        retrofitObject.onFailure(
                            response.errorBody()!!.string()
                        )
                    }
                }
            })
        } else {
            // Without a network the call is never enqueued and the same fixed Persian message goes
            // to onFailure instead.
            retrofitObject.onFailure(NO_CONNECTION)
            progress?.visibility = View.GONE
        }
    }
}
