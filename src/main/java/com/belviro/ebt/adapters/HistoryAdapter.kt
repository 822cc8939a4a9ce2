/*
 * Renders history entries with their title and date in history_adapter rows, picks a category icon
 * by catId and switches between two state indicators depending on whether the entry has a
 * localStorage value. A tap posts the tapped HistoryBean on the default EventBus for a subscriber
 * elsewhere to handle. The category icons are local drawables, loaded through Picasso into
 * catIcon.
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
import com.belviro.ebt.customElements.myTextViews.CustomTextView_Regular
import com.belviro.ebt.entities.HistoryBean
import com.belviro.ebt.utils.Constants
import org.greenrobot.eventbus.EventBus

class HistoryAdapter(
  private val context: Context,
  private val items: List<HistoryBean>
) : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

  override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): HistoryViewHolder {
    val view = LayoutInflater.from(viewGroup.context)
        .inflate(R.layout.history_adapter, viewGroup, false)
    return HistoryViewHolder(view)
  }

  override fun onBindViewHolder(customViewHolder: HistoryViewHolder, i: Int) {
    val historyBean = items[i]
    customViewHolder.itemView.findViewById<TextView>(R.id.historyName).text = historyBean.title
    customViewHolder.itemView.findViewById<TextView>(R.id.historyDate).text = historyBean.cDate

    // Exactly one of the two indicators shows: a null or empty localStorage shows stateIcon and
    // hides installState, any other value does the reverse, and both branches set both views, so a
    // reused holder never keeps the previous entry's pair.
    if (historyBean.localStorage.isNullOrEmpty()){
      customViewHolder.itemView.findViewById<CustomTextView_Regular>(R.id.installState).visibility = View.GONE
      customViewHolder.itemView.findViewById<ImageView>(R.id.stateIcon).visibility = View.VISIBLE
    }else{
      customViewHolder.itemView.findViewById<CustomTextView_Regular>(R.id.installState).visibility = View.VISIBLE
      customViewHolder.itemView.findViewById<ImageView>(R.id.stateIcon).visibility = View.GONE
    }

    // Only the three category constants are matched; any other catId leaves catIcon showing
    // whatever it held before, or its layout default on a fresh holder.
    if (historyBean.catId == Constants.GAMES_CATEGORY_ID) {
      Picasso.get()
          .load(R.drawable.game_icon)
          .into(customViewHolder.itemView.findViewById<ImageView>(R.id.catIcon))
    }else if (historyBean.catId == Constants.APPS_CATEGORY_ID) {
      Picasso.get()
          .load(R.drawable.app_icon)
          .into(customViewHolder.itemView.findViewById<ImageView>(R.id.catIcon))
    }else if (historyBean.catId == Constants.BOOKS_CATEGORY_ID) {
      Picasso.get()
          .load(R.drawable.book_icon)
          .into(customViewHolder.itemView.findViewById<ImageView>(R.id.catIcon))
    }


    customViewHolder.itemView.findViewById<CardView>(R.id.wholeLinear).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        EventBus.getDefault().post(items[i])
      }
    })
  }

  override fun getItemCount(): Int {
    return items.size
  }

  override fun getItemViewType(position: Int): Int {
    return position
  }

  class HistoryViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
