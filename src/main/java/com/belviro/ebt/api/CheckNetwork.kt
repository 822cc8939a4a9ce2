/*
 * Reports whether the mobile or the Wi-Fi network is connected, checking mobile first and stopping
 * at the first match. Any other transport, or a missing NetworkInfo, counts as no connection.
 */
package com.belviro.ebt.api

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

object CheckNetwork {

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        if (mobile?.state == NetworkInfo.State.CONNECTED)
            return true
        val wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

        if (wifi?.state == NetworkInfo.State.CONNECTED)
            return true
        return false
    }

    }
