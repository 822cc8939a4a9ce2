/*
 * Shows a contact screen with three parts: a comment box that posts non-empty text through
 * RetrofitClient.service.contactUs, a vertical list of contact rows loaded from
 * getDynamicContacts, and two image buttons that open Telegram and Instagram links.
 * onActivityCreated wires all of these once the layout exists. The contactItems list is shared: it
 * is handed to ContactAdapter at setup and refilled in place by the fetch callback, so the adapter
 * has to be built before the request goes out. Both requests pass the same loading ProgressBar,
 * and each failure message is shown as a short toast.
 */
package com.belviro.ebt.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belviro.ebt.R
import com.belviro.ebt.adapters.ContactAdapter
import com.belviro.ebt.api.RetrofitCallBack
import com.belviro.ebt.api.RetrofitClient
import com.belviro.ebt.api.RetrofitObject
import com.belviro.ebt.customElements.myEditTextViews.CustomEditText
import com.belviro.ebt.entities.ContactUsBean
import com.belviro.ebt.entities.DynamicContactBean

import okhttp3.ResponseBody

class ContactUsFragment : Fragment() {
    /**
     * Being a val, this is one list instance for the fragment's lifetime. It is refilled with
     * clear/addAll rather than reassigned, so the adapter built over it sees the new rows after
     * notifyDataSetChanged.
     */
    private val contactItems = mutableListOf<DynamicContactBean>()

    private lateinit var contactAdapter: RecyclerView.Adapter<*>


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.contact_us, container, false)
    }

    /**
     * The click listener reads the comment field at click time. dynamicContactRecyclerHandling
     * must run before getContactInfo, because the request's onSuccess calls notifyDataSetChanged
     * on the lateinit contactAdapter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<Button>(R.id.sendComment).setOnClickListener {
            // Only the exact empty string is rejected, so whitespace-only text is still sent. The
            // field is read twice, once for the check and once for the argument, and both reads
            // happen at click time.
            if (requireView().findViewById<CustomEditText>(R.id.inputComment).text.toString() != "")
                contactUs(
                    requireView().findViewById<CustomEditText>(R.id.inputComment).text.toString()
                )
            else
                Toast.makeText(
                    context!!,
                    "لطفا نظر خود را وارد نمایید",
                    Toast.LENGTH_SHORT
                ).show()

        }
        dynamicContactRecyclerHandling()
        getContactInfo()
        initInstagramTelegramHandling()
    }

    private fun contactUs(description: String) {
        RetrofitCallBack.callRetrofit(
            RetrofitClient.service.contactUs(ContactUsBean(description)), context!!,
            requireView().findViewById<ProgressBar>(R.id.loading), object : RetrofitObject<ResponseBody> {
                override fun onSuccess(body: ResponseBody) {
                    // The response can arrive after the view has been destroyed. Without this
                    // check, requireView below would throw.
                    if (view == null) return
                    Toast.makeText(context!!, "نظر شما ثبت شد", Toast.LENGTH_SHORT).show()
                    requireView().findViewById<CustomEditText>(R.id.inputComment).setText("")
                }

                override fun onFailure(message: String) {
                    // If the fragment is detached, the elvis operator returns from onFailure and
                    // no toast is shown.
                    Toast.makeText(context ?: return, message, Toast.LENGTH_SHORT).show()
                }

            })

    }

    private fun dynamicContactRecyclerHandling() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.contactRecycler).layoutManager = layoutManager

        contactAdapter = ContactAdapter(context!!, contactItems)
        requireView().findViewById<RecyclerView>(R.id.contactRecycler).adapter = contactAdapter
    }

    /**
     * Unlike the other callbacks, this onSuccess has no view check. It touches only contactItems
     * and contactAdapter, never the view hierarchy.
     */
    private fun getContactInfo() {

        RetrofitCallBack.callRetrofit(RetrofitClient.service.getDynamicContacts(), context!!,
            requireView().findViewById<ProgressBar>(R.id.loading),
            object : RetrofitObject<List<DynamicContactBean>> {
                override fun onSuccess(body: List<DynamicContactBean>) {
                    // Replaces the rows kept from a view that was shown before.
                    contactItems.clear()
                    contactItems.addAll(body)
                    contactAdapter.notifyDataSetChanged()
                }

                override fun onFailure(message: String) {
                    Toast.makeText(context ?: return, message, Toast.LENGTH_SHORT).show()
                }

            })
    }

    private fun initInstagramTelegramHandling() {
        requireView().findViewById<ImageView>(R.id.telegram).setOnClickListener {
            // Uses the tg: scheme with ACTION_VIEW, so whichever app is registered for that scheme
            // resolves the link.
            val telegram = Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=example_shop"))

            startActivity(telegram)
        }

        requireView().findViewById<ImageView>(R.id.instagram).setOnClickListener {
            val uri: Uri = Uri.parse("http://instagram.com/_u/example_shop")
            val insta = Intent(Intent.ACTION_VIEW, uri)
            // setPackage limits resolution to the Instagram app, and the _u path is the profile
            // form used for that app. If the app is absent, startActivity throws
            // ActivityNotFoundException, which the catch below handles.
            insta.setPackage("com.instagram.android")
            try {
                startActivity(insta)

            } catch (e: ActivityNotFoundException) {
                // Instagram app not installed: open the profile in a browser instead
                val unauthorisedInsta =
                    Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/example_shop"))

                startActivity(unauthorisedInsta)

            }
        }
    }
}
