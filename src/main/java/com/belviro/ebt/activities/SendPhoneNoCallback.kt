/*
 * Handles the answer to the phone-number registration request without reading its body. On success
 * it logs a sign-up analytics event carrying the typed number and shows that number in the
 * SMS-code prompt and the phoneNo label. It then flips the ViewFlipper to the next page; on
 * failure it only shows the message in a toast.
 */
package com.belviro.ebt.activities

import android.annotation.SuppressLint
import android.widget.Toast
import android.widget.ViewFlipper
import com.belviro.ebt.R
import com.belviro.ebt.api.RetrofitObject
import com.belviro.ebt.customElements.myEditTextViews.CustomEditText
import com.belviro.ebt.customElements.myTextViews.CustomTextView_Medium
import com.belviro.ebt.utils.Constants
import ir.metrix.sdk.Metrix
import java.util.HashMap
import okhttp3.ResponseBody

internal class SendPhoneNoCallback(private val activity: SignUpActivity) : RetrofitObject<ResponseBody> {
    @SuppressLint("SetTextI18n")
    override fun onSuccess(body: ResponseBody) {

        // Send Event Data to metrix
        val customAttributes: MutableMap<String, String> = HashMap()
        // The number is read from inputNumber when the answer arrives, so an edit made while the
        // request was pending is what gets logged and shown.
        customAttributes["cellPhone"] = activity.findViewById<CustomEditText>(R.id.inputNumber).text.toString()

        val customMetrics: MutableMap<String, Double?> = HashMap()
        // This path always reports registration_type as 0.0.
        customMetrics["registration_type"] = 0.0

        Metrix.getInstance()
            .newEvent(Constants.ANALYTICS_SIGN_UP,customAttributes,customMetrics)

        activity.findViewById<CustomTextView_Medium>(R.id.textSmsCode).text =
            "لطفا کد ارسال شده به شماره ${activity.findViewById<CustomEditText>(R.id.inputNumber).text} را وارد کنید"

        activity.findViewById<CustomTextView_Medium>(R.id.phoneNo).text =
            "${activity.findViewById<CustomEditText>(R.id.inputNumber).text}"


        // The in-animation is set before showNext, so the next page enters with the grow
        // animation.
        activity.findViewById<ViewFlipper>(R.id.viewFlipper).setInAnimation(activity, R.anim.grow_from_middle_x_axis)
        activity.findViewById<ViewFlipper>(R.id.viewFlipper).showNext()

    }

    override fun onFailure(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()

    }
}
