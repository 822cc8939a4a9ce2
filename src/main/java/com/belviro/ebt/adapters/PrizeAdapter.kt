/*
 * Shows a fixed list of PrizeBean items in a RecyclerView, one inflated price_adapter card per
 * item. Each bind loads the item image with Picasso from the base image URL plus the item's
 * relative path, then fills the title and description texts. The list is only read by index and is
 * never changed here.
 */
package com.belviro.ebt.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.belviro.ebt.R
import com.belviro.ebt.entities.PrizeBean
import com.belviro.ebt.utils.Constants

class PrizeAdapter(
    private val context: Context,
    private val items: List<PrizeBean>
) : RecyclerView.Adapter<PrizeAdapter.PrizeViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrizeViewHolder {
        return PrizeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.price_adapter,parent,false))
    }

    override fun onBindViewHolder(holder: PrizeViewHolder, position: Int) {
        // The launcher mipmap shows in priceImage until Picasso finishes loading.
        Picasso.get()
            .load(Constants.API_BASE_IMAGE_URL+items[position].imageUrl)
            .placeholder(R.mipmap.ic_launcher)
            .into(holder.itemView.findViewById<ImageView>(R.id.priceImage))

        holder.itemView.findViewById<TextView>(R.id.priceName) .text = items[position].title
        holder.itemView.findViewById<TextView>(R.id.priceDes) .text = items[position].description

        holder.itemView.findViewById<CardView>(R.id.wholeLinear).setOnClickListener {}
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returning the position gives each row its own view type, so a holder is reused only for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class PrizeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
