package com.belviro.ebt.api

import android.content.Context
import android.view.View

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object RetrofitCallBack {

    /**
     * Runs a call only when a network is up, showing progress while it is pending. Results are
     * delivered to retrofitObject.
     */
    fun <T> callRetrofit(
        call: Call<T>,
        context: Context,
        progress: View?,
        retrofitObject: RetrofitObject<T>
    ) {
        if (CheckNetwork.inNetworkAvailable(context)) {
            progress?.visibility = View.VISIBLE
            // enqueue runs the call off the main thread, and Retrofit delivers callbacks on the
            // Android main thread, so touching views here is allowed.
            call.enqueue(object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    progress?.visibility = View.GONE
                }

                override fun onResponse(call: Call<T>, response: Response<T>) {
                    progress?.visibility = View.GONE
                    // A 2xx response expects a non-null body. Any other status passes the error
                    // body text to onFailure.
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
            // Without a network the call is never enqueued and a fixed Persian message goes to
            // onFailure instead.
            retrofitObject.onFailure("لطفا از اتصال دستگاه به اینترنت اطمینان حاصل کنید و دوباره تلاش کنید")
            progress?.visibility = View.GONE
        }
    }
}
