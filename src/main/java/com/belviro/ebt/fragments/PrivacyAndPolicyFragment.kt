/*
 * Fetches one text from the server by a fixed id and shows it in the screen's text view once the
 * activity exists.
 */
package com.belviro.ebt.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.belviro.ebt.R
import com.belviro.ebt.api.RetrofitCallBack
import com.belviro.ebt.api.RetrofitClient
import com.belviro.ebt.api.RetrofitObject
import com.belviro.ebt.customElements.myTextViews.CustomTextView_Medium
import com.belviro.ebt.entities.DynamicTextBean

class PrivacyAndPolicyFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.privacy_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getDynamicText()

    }

    /**###################################################################################
     *****************************Get Privacy Text ******************************/
    private fun getDynamicText() {

        // The loading view is passed along, and the text is requested with id 3.
        RetrofitCallBack.callRetrofit(RetrofitClient.getService().getDynamicText(3), context!!, requireView().findViewById(R.id.loading), object : RetrofitObject<DynamicTextBean> {
            override fun onSuccess(body: DynamicTextBean) {
                // The response can arrive after the view is destroyed, and requireView would then
                // throw.
                if (view == null) return
                requireView().findViewById<CustomTextView_Medium>(R.id.text).text = body.description
            }

            override fun onFailure(message: String) {
                // When the fragment is detached, context is null and the failure toast is skipped.
                Toast.makeText(context ?: return, message, Toast.LENGTH_SHORT).show()
            }

        })

    }

}
