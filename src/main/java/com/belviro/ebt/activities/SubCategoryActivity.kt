/*
 * Lists the subcategories of the CategoryBean passed in the intent and shows its title in the
 * toolbar. A RecyclerView with a wrapping, centred Flexbox layout shows the items through
 * SubCategoryAdapter. The list is fetched on create and again on each swipe refresh. items is the
 * one list shared with the adapter, so it is changed in place and the adapter is notified.
 */
package com.belviro.ebt.activities

import android.os.Bundle
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.belviro.ebt.R
import com.belviro.ebt.adapters.SubCategoryAdapter
import com.belviro.ebt.api.RetrofitCallBack
import com.belviro.ebt.api.RetrofitClient
import com.belviro.ebt.api.RetrofitObject
import com.belviro.ebt.customElements.myTextViews.CustomTextView_Medium
import com.belviro.ebt.entities.CategoryBean
import com.belviro.ebt.entities.SubCategoryBean

class SubCategoryActivity : AppCompatActivity() {
    private var items: MutableList<SubCategoryBean> = mutableListOf()
    private lateinit var categoryBean: CategoryBean
    /**
     * Created in subCategoryRecyclerHandling, which has to run before getSubCategories reads it;
     * reading it earlier throws because it is lateinit.
     */
    lateinit var adapter: RecyclerView.Adapter<*>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subcategory_fragment)

        // The intent has to carry a categoryBean extra, or the !! throws here.
        categoryBean = intent.getParcelableExtra("categoryBean")!!
        findViewById<CustomTextView_Medium>(R.id.txtToolbar).text = categoryBean.title

        subCategoryRecyclerHandling()

        getSubCategories()

        findViewById<SwipeRefreshLayout>(R.id.refreshApps).setOnRefreshListener {
            getSubCategories()
        }
    }


    private fun subCategoryRecyclerHandling() {

        val layoutManager = FlexboxLayoutManager(this)
        // Items flow in rows that wrap onto new lines and are centred both along and across each
        // row.
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.CENTER
        layoutManager.alignItems = AlignItems.CENTER
        layoutManager.flexWrap = FlexWrap.WRAP
        findViewById<RecyclerView>(R.id.appRecycler).layoutManager = layoutManager

        // The adapter gets the same items list object, so the later clear and addAll reach it
        // without a new adapter.
        adapter = SubCategoryAdapter(this,items)
        findViewById<RecyclerView>(R.id.appRecycler).adapter = adapter

    }

    private fun getSubCategories() {
        // Cleared before the request, so a refresh replaces the list instead of appending. After a
        // failure it stays empty, and each answer replaces it again.
        items.clear()
        adapter.notifyDataSetChanged()
        // The request sends both the bean's categoryIdFk and its own id, and the loading
        // ProgressBar is handed to RetrofitCallBack.
        RetrofitCallBack.callRetrofit(
            RetrofitClient.service.getSubCategory(
                categoryBean.categoryIdFk, categoryBean.id
            ), this, findViewById<ProgressBar>(R.id.loading), object : RetrofitObject<List<SubCategoryBean>> {
                override fun onSuccess(body: List<SubCategoryBean>) {
                    // The swipe spinner is stopped on success and on failure alike; otherwise it
                    // keeps spinning after a pull.
                    findViewById<SwipeRefreshLayout>(R.id.refreshApps).isRefreshing = false

                    items.clear()
                    items.addAll(body)
                    adapter.notifyDataSetChanged() // Notify the adapter

                }

                // On failure the list keeps the empty state set before the request, and the
                // message is shown in a toast.
                override fun onFailure(message: String) {
                    findViewById<SwipeRefreshLayout>(R.id.refreshApps).isRefreshing = false

                    Toast.makeText(this@SubCategoryActivity, message, Toast.LENGTH_SHORT).show()

                }
            })

    }
}
