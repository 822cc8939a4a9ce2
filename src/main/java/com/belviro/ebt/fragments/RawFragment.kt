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

open class RawFragment : Fragment() {

    /**
     * The dynamic text block shown: 1 the rules; ConditionFragment and AboutUsFragment take theirs.
     */
    protected open val type = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.raw_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs here because the loading view and text view are looked up from the created view.
        getDynamicText()
    }

    /**
     * The result's description for this page's type replaces the text view's contents.
     */
    private fun getDynamicText() {
        RetrofitCallBack.callRetrofit(
            RetrofitClient.getService().getDynamicText(type),
            context!!,
            view!!.findViewById(R.id.loading),
            object : RetrofitObject<DynamicTextBean> {
                override fun onSuccess(body: DynamicTextBean) {
                    // A response that arrives after the fragment's view is destroyed is dropped.
                    if (view == null) return
                    view!!.findViewById<CustomTextView_Medium>(R.id.text).text = body.description
                }

                override fun onFailure(message: String) {
                    Toast.makeText(context ?: return, message, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }
}
