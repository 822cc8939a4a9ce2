/*
 * Posts the typed phone number and SMS code to the login endpoint through RetrofitCallBack while
 * the loading card is shown. SendSmsCodeCallback handles the result.
 */
package com.belviro.ebt.activities

import android.view.View
import androidx.cardview.widget.CardView
import com.belviro.ebt.R
import com.belviro.ebt.api.RetrofitCallBack
import com.belviro.ebt.api.RetrofitClient
import com.belviro.ebt.customElements.myEditTextViews.CustomEditText

internal class SendSmsCodeClickListener(private val activity: SignUpActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Both fields are read at click time, so the number sent is whatever inputNumber holds
        // now.
        RetrofitCallBack.callRetrofit(
            RetrofitClient.service.login(
                activity.findViewById<CustomEditText>(R.id.inputNumber).text.toString(),
                activity.findViewById<CustomEditText>(R.id.inputSmsCode).text.toString()
            ), activity, activity.findViewById<CardView>(R.id.loading), SendSmsCodeCallback(activity)
        )

    }
}
