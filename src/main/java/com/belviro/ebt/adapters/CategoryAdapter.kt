/*
 * Fills a RecyclerView with categories, each row inflated from game_adapter and showing the
 * category title and a remote image that Picasso loads, with the icon drawable shown until the
 * image arrives. Tapping a row starts SubCategoryActivity and passes the whole CategoryBean as the
 * categoryBean extra, so CategoryBean has to be a type an Intent can carry.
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
import com.belviro.ebt.activities.SubCategoryActivity
import com.belviro.ebt.customElements.myTextViews.CustomTextView_Medium
import com.belviro.ebt.entities.CategoryBean

class CategoryAdapter(
  private val context: FragmentActivity,
  private val items: List<CategoryBean>
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

  override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): CategoryViewHolder {
    val view = LayoutInflater.from(viewGroup.context)
        .inflate(R.layout.game_adapter, viewGroup, false)
    return CategoryViewHolder(view)
  }

  override fun onBindViewHolder(customViewHolder: CategoryViewHolder, i: Int) {
    val categoryBean = items[i]
    // imageUrl is joined directly to a fixed host prefix with no separator added, so it has to
    // carry its own leading slash.
    Picasso.get()
        .load("https://store.example" + categoryBean.imageUrl)
        .placeholder(R.drawable.icon)
        .into(customViewHolder.itemView.findViewById<ImageView>(R.id.gameImage))

    customViewHolder.itemView.findViewById<CustomTextView_Medium>(R.id.gameName).text = categoryBean.title
    customViewHolder.itemView.findViewById<RelativeLayout>(R.id.wholeLinear).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        val intent = Intent(context, SubCategoryActivity::class.java)
        intent.putExtra("categoryBean", items[i])
        context.startActivity(intent)
      }
    })

  }

  override fun getItemCount(): Int {
    return items.size
  }

  /**
   * Each position gets its own view type, so RecyclerView only reuses a holder for the same
   * position.
   */
  override fun getItemViewType(position: Int): Int {
    return position
  }

  class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
