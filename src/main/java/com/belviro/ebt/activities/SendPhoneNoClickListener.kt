/*
 * Sends the typed phone number to the register endpoint through RetrofitCallBack. It passes the
 * loading card and a SendPhoneNoCallback, which moves the sign-up screen forward.
 */
package com.belviro.ebt.activities

import android.view.View
import androidx.cardview.widget.CardView
import com.belviro.ebt.R
import com.belviro.ebt.api.RetrofitCallBack
import com.belviro.ebt.api.RetrofitClient
import com.belviro.ebt.customElements.myEditTextViews.CustomEditText

internal class SendPhoneNoClickListener(private val activity: SignUpActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        RetrofitCallBack.callRetrofit(
            RetrofitClient.service.register(
                activity.findViewById<CustomEditText>(R.id.inputNumber).text.toString()
            ), activity, activity.findViewById<CardView>(R.id.loading), SendPhoneNoCallback(activity)
        )
    }
}
