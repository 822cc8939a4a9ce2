/*
 * Shows a vertical list of the prizes for one product, loaded from the server once the host
 * activity is created. The product id comes from the fragment's arguments, and the recycler is
 * wired to an adapter over prizeItems before the request starts. The request runs through
 * RetrofitCallBack with the loading view; on success prizeItems is refilled and the adapter
 * redrawn, and on failure the message appears as a toast.
 */
package com.belviro.ebt.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belviro.ebt.R
import com.belviro.ebt.adapters.PrizeAdapter
import com.belviro.ebt.api.RetrofitCallBack
import com.belviro.ebt.api.RetrofitClient
import com.belviro.ebt.api.RetrofitObject
import com.belviro.ebt.entities.PrizeBean

/**
 * Silences the warning on onActivityCreated, which the fragment library marks deprecated.
 */
@Suppress("DEPRECATION")
class PrizeFragment : Fragment() {

    /**
     * This same list object is handed to PrizeAdapter and is refilled in place on success.
     */
    private var prizeItems: MutableList<PrizeBean> = mutableListOf()
    private lateinit var prizeAdapter: RecyclerView.Adapter<*>
    private var productId: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.price_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs before getPrizes so the adapter exists when the success callback notifies it.
        prizeRecyclerHandling()
        // Throws if the fragment has no arguments; a missing "id" key yields 0.
        productId = arguments!!.getInt("id")
        getPrizes()
    }

    private fun prizeRecyclerHandling() {
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // view is set here because onActivityCreated runs after onCreateView has returned.
        view!!.findViewById<RecyclerView>(R.id.priceRecycler).layoutManager = layoutManager
        prizeAdapter = PrizeAdapter(context!!, prizeItems)
        view!!.findViewById<RecyclerView>(R.id.priceRecycler).adapter = prizeAdapter
    }

    private fun getPrizes() {
        RetrofitCallBack.callRetrofit(
            RetrofitClient.getService().getPrizes(productId),
            context!!,
            view!!.findViewById(R.id.loading),
            object : RetrofitObject<List<PrizeBean>> {
                override fun onSuccess(body: List<PrizeBean>) {
                    // Replaces the rows kept from a view that was shown before.
                    prizeItems.clear()
                    prizeItems.addAll(body)
                    // Redraws every row, since the whole list may have changed.
                    prizeAdapter.notifyDataSetChanged()
                }

                override fun onFailure(message: String) {
                    // Nothing is shown if the fragment has detached before the request fails.
                    Toast.makeText(context ?: return, message, Toast.LENGTH_SHORT).show()
                }
            })
    }
}
