/*
 * Shows sub-category products as game_adapter tiles with a Picasso-loaded image and a title, and
 * opens DetailsActivity for the tapped item. The tapped SubCategoryBean travels whole as an intent
 * extra under the key subCategoryDetail, so the receiving side must read it with that same key.
 * The adapter keeps a FragmentActivity so that startActivity runs from an activity context.
 */
package com.belviro.ebt.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.belviro.ebt.R
import com.belviro.ebt.activities.DetailsActivity
import com.belviro.ebt.customElements.myTextViews.CustomTextView_Medium
import com.belviro.ebt.entities.SubCategoryBean
import com.belviro.ebt.utils.Constants

class SubCategoryAdapter(
    private val context: FragmentActivity,
    private val items: List<SubCategoryBean>
) : RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubCategoryViewHolder {
        return SubCategoryViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.game_adapter, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SubCategoryViewHolder, position: Int) {
        // The relative image path is appended to Constants.API_BASE_IMAGE_URL as is.
        // R.drawable.icon shows until loading finishes.
        Picasso.get()
            .load(Constants.API_BASE_IMAGE_URL+items[position].imageUrl)
            .placeholder(R.drawable.icon)
            .into(holder.itemView.findViewById<ImageView>(R.id.gameImage))

        holder.itemView.findViewById<CustomTextView_Medium>(R.id.gameName).text = items[position].title

        holder.itemView.findViewById<RelativeLayout>(R.id.wholeLinear).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                // putExtra accepts the bean only because SubCategoryBean is Serializable or
                // Parcelable. The item is looked up at the position captured when the row was
                // bound.
                context.startActivity(
                    Intent(context,DetailsActivity::class.java).putExtra("subCategoryDetail",items[position])
                )
            }

        })
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    class SubCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
