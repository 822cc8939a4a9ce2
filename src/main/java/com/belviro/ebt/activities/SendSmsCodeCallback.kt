/*
 * Handles the login answer for a phone number and SMS code. It saves the returned user data and
 * sets the global access token. Then it either loads the profile through the activity when the
 * account is active or flips to the next sign-up page. A login analytics event is logged in both
 * cases, and a failure only shows a toast.
 */
package com.belviro.ebt.activities

import android.widget.Toast
import android.widget.ViewFlipper
import com.belviro.ebt.R
import com.belviro.ebt.api.RetrofitObject
import com.belviro.ebt.ebt_databases.UserPref
import com.belviro.ebt.entities.UserLoginData
import com.belviro.ebt.utils.Constants
import ir.metrix.sdk.Metrix
import java.util.HashMap

internal class SendSmsCodeCallback(private val activity: SignUpActivity) : RetrofitObject<UserLoginData> {
    override fun onSuccess(body: UserLoginData) {
        // Saving the login data here lets SplashActivity find a non-empty stored token on the next
        // launch.
        UserPref.Builder(activity).saveUserPref(body)
        // Set before getUserData, whose request carries it.
        Constants.ACCESS_TOKEN = body.access_token

        // Is the user already activated?
        if (body.isActive) {

            activity.getUserData()
        } else {
            activity.findViewById<ViewFlipper>(R.id.viewFlipper).showNext()
        }


        // Send Event Data to metrix
        val customAttributes: MutableMap<String, String> = HashMap()
        val customMetrics: MutableMap<String, Double?> = HashMap()
        customMetrics["isActive"] = 0.0

        Metrix.getInstance().newEvent(Constants.ANALYTICS_LOGIN, customAttributes, customMetrics)

    }

    override fun onFailure(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()

    }
}
