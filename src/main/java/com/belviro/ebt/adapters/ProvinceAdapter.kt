/*
 * Lists provinces by title and reports a tapped province by posting its ProvinceBean on the
 * default EventBus. Any subscriber for that type reacts to the choice, so the adapter holds no
 * selection state of its own.
 */
package com.belviro.ebt.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.belviro.ebt.R
import com.belviro.ebt.customElements.myTextViews.CustomTextView_Medium
import com.belviro.ebt.entities.ProvinceBean

import org.greenrobot.eventbus.EventBus

class ProvinceAdapter(
    private val context: Context,
    private val provinces: List<ProvinceBean>
) : RecyclerView.Adapter<ProvinceAdapter.ProvinceViewHolder>() {


    /**
     * Stable ids come from getItemId, so each province id must be unique in the list for
     * RecyclerView to track rows correctly.
     */
    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ProvinceViewHolder {
        return ProvinceViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.province_adapter, viewGroup, false)
        )
    }

    override fun onBindViewHolder(holder: ProvinceViewHolder, position: Int) {
        holder.itemView.findViewById<CustomTextView_Medium>(R.id.provinceText).text =
            provinces[position].title

        // The listener captures position at bind time and posts provinces[position]. Each rebind
        // replaces it with a new listener.
        holder.itemView.findViewById<RelativeLayout>(R.id.whole_relative).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                EventBus.getDefault().post(provinces[position])
            }
        })
    }

    override fun getItemCount(): Int {
        return provinces.size
    }

    /**
     * Widens the Int id to Long. For example, id 7 becomes 7L.
     */
    override fun getItemId(position: Int): Long {
        return provinces[position].id.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ProvinceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
