/*
 * Lists the sub-categories of one category in a wrapping, centred Flexbox grid, and
 * pull-to-refresh reloads them. The class is open so subclasses can swap categoryId while sharing
 * all other behaviour. onActivityCreated builds the adapter over gameItems before the first
 * getGames call, because getGames uses the lateinit gameAdapter immediately. The swipe listener
 * calls getGames again. Each response stops the refresh spinner and then either replaces gameItems
 * or shows the error message.
 */
package com.belviro.ebt.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.belviro.ebt.R
import com.belviro.ebt.adapters.CategoryAdapter
import com.belviro.ebt.api.RetrofitCallBack
import com.belviro.ebt.api.RetrofitClient
import com.belviro.ebt.api.RetrofitObject
import com.belviro.ebt.entities.CategoryBean
import com.belviro.ebt.utils.Constants

open class GameFragment : Fragment() {

    /**
     * The category whose sub-categories this tab lists; AppsFragment and BookFragment take theirs.
     */
    protected open val categoryId = Constants.GAMES_CATEGORY_ID

    /**
     * Assigned in gameRecyclerHandling. Calling getGames before that runs throws
     * UninitializedPropertyAccessException, because getGames calls notifyDataSetChanged on this
     * field first.
     */
    lateinit var gameAdapter: RecyclerView.Adapter<*>
    private val gameItems = mutableListOf<CategoryBean>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.apps_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        gameRecyclerHandling()
        getGames()

        // Each refresh starts a new request. Both callbacks reset isRefreshing, so the spinner
        // stops on success and on failure alike, unless the view is already gone.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshApps).setOnRefreshListener {
            getGames()
        }
    }

    private fun gameRecyclerHandling() {
        // ROW with WRAP places items left to right and starts a new line when the width runs out.
        // The two CENTER settings centre each line horizontally and centre items within a line.
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.CENTER
        layoutManager.alignItems = AlignItems.CENTER
        layoutManager.flexWrap = FlexWrap.WRAP
        requireView().findViewById<RecyclerView>(R.id.appRecycler).layoutManager = layoutManager

        gameAdapter = CategoryAdapter(activity!!, gameItems)
        requireView().findViewById<RecyclerView>(R.id.appRecycler).adapter = gameAdapter
    }

    private fun getGames() {
        // Clearing first makes each refresh replace the list instead of appending to it. The list
        // stays empty until a response arrives, and the answer replaces it again.
        gameItems.clear()
        gameAdapter.notifyDataSetChanged()
        RetrofitCallBack.callRetrofit(RetrofitClient.service.getCategory(categoryId), context!!,
            requireView().findViewById<ProgressBar>(R.id.loading),
            object : RetrofitObject<List<CategoryBean>> {
                override fun onSuccess(body: List<CategoryBean>) {
                    // Guards the requireView call below against a response that arrives after the
                    // view was destroyed. In that case gameItems is not refilled either.
                    if (view == null) return
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshApps).isRefreshing =
                        false
                    // Clearing again here discards anything added since the clear at the start of
                    // getGames. The list then holds exactly this response.
                    gameItems.clear()
                    gameItems.addAll(body)
                    gameAdapter.notifyDataSetChanged()
                }

                override fun onFailure(message: String) {
                    if (view == null) return
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshApps).isRefreshing =
                        false
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }

            })
    }
}
