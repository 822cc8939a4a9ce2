/*
 * Lists cities by title in province_adapter rows and reports a tap by posting the tapped CityBean
 * on the default EventBus, so the screen that reacts is whichever subscriber is registered for
 * that type. Stable ids are switched on at construction and taken from each city's id.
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
import com.belviro.ebt.entities.CityBean
import org.greenrobot.eventbus.EventBus

class CityAdapter(
    private val context: Context,
    private val cities: List<CityBean>
) :
    RecyclerView.Adapter<CityAdapter.CityViewHolder>() {


    /**
     * setHasStableIds throws once the adapter has observers, which is why it runs here before the
     * adapter can be attached; it also relies on every city id being unique within the list.
     */
    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CityViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(
                R.layout.province_adapter,
                viewGroup,
                false
        )
        return CityViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: CityViewHolder, position: Int) {

        viewHolder.itemView.findViewById<CustomTextView_Medium>(R.id.provinceText).text = cities[position].title
        viewHolder.itemView.findViewById<RelativeLayout>(R.id.whole_relative).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventBus.getDefault().post(cities[position])
            }
        })
    }

    override fun getItemCount(): Int {
        return cities.size
    }

    override fun getItemId(position: Int): Long {
        return cities[position].id.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    class CityViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
