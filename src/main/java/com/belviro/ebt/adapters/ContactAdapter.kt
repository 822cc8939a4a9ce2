/*
 * Shows contact entries as title and answer pairs in contact_adapter rows. A tap only acts on
 * entries whose isCall flag is true: the answer text is then used as the phone number and the
 * system dialer opens with it filled in, without placing the call.
 */
package com.belviro.ebt.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belviro.ebt.R
import com.belviro.ebt.entities.DynamicContactBean

class ContactAdapter(
        val context: Context,
  private val items: List<DynamicContactBean>
) : RecyclerView.Adapter<ContactAdapter.ContactViewHolder>() {

  override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ContactViewHolder {
    val view = LayoutInflater.from(viewGroup.context)
        .inflate(R.layout.contact_adapter, viewGroup, false)
    return ContactViewHolder(view)
  }

  override fun onBindViewHolder(customViewHolder: ContactViewHolder, i: Int) {
    val contactBean = items[i]
    customViewHolder.itemView.findViewById<TextView>(R.id.title).text = contactBean.title
    customViewHolder.itemView.findViewById<TextView>(R.id.answer).text = contactBean.answer

   customViewHolder.itemView.findViewById<LinearLayout>(R.id.wholeLinear).setOnClickListener(object :View.OnClickListener{
       override fun onClick(v: View?) {
           // Entries with isCall false still get a click listener, but the tap does nothing, so
           // their answer text never reaches the dialer.
           if (contactBean.isCall){
               // ACTION_DIAL only fills in the dialer and needs no call permission, unlike
               // ACTION_CALL.
               val callIntent = Intent(
                       Intent.ACTION_DIAL, Uri
                       .parse("tel:" + contactBean.answer )
               )
               context.startActivity(callIntent)
           }
       }
   })
  }

  override fun getItemCount(): Int {
    return items.size
  }

  override fun getItemViewType(position: Int): Int {
    return position
  }

  class ContactViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
