/*
 * Robolectric tests that walk the catalogue as a signed-in user. MainActivity's bottom tabs each
 * set the toolbar title and list their own categories. A pull to refresh made twice still shows
 * each row once. A category opens SubCategoryActivity with its products, and a product opens
 * DetailsActivity with the chosen SubCategoryBean and its price. Each check waits on Host until
 * the list holds the expected number of rows before reading titles.
 */
package com.belviro.ebt

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belviro.ebt.Host.item
import com.belviro.ebt.Host.texts
import com.belviro.ebt.activities.DetailsActivity
import com.belviro.ebt.activities.MainActivity
import com.belviro.ebt.activities.SubCategoryActivity
import com.belviro.ebt.entities.SubCategoryBean
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * RobolectricTestRunner runs the activities on the JVM, so the views can be clicked and read in
 * process.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogueTest {

    @Before
    fun setUp() {
        // Each test starts from a fresh Host and a signed-in user before any screen is launched.
        Host.start()
        Host.signIn("09120000010")
    }

    /**
     * Waits for exactly count rows before reading the gameName texts, so a list still loading is
     * not read as empty or partial.
     */
    private fun titles(list: RecyclerView, count: Int): List<String> {
        Host.waitFor("$count rows") { list.adapter?.itemCount == count }
        return list.texts(R.id.gameName)
    }

    /** Pulls to refresh as the user's gesture would. */
    private fun refresh(layout: SwipeRefreshLayout) {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh, running
        // the screen's own refresh handler without a drag gesture; if the library renames the
        // field, getDeclaredField throws NoSuchFieldException.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun eachTabListsItsCategoriesAndACategoryOpensItsProductsAndDetails() {
        // MainActivity opens on the game tab, so the first titles are the game categories.
        val main = Host.launch(MainActivity::class.java)
        val toolbar = main.findViewById<TextView>(R.id.txtToolbar)
        // Looks the list up on each call rather than keeping one view, so it reads whichever
        // RecyclerView is shown after a tab switch.
        fun list() = main.findViewById<RecyclerView>(R.id.appRecycler)
        assertEquals("بازی", toolbar.text)
        assertEquals(listOf("اکشن", "پازل"), titles(list(), 2))

        // Setting selectedItemId fires the navigation listener as a tap would; Host.idle lets the
        // tab's fragment and its request run.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.book
        Host.idle()
        assertEquals("کتاب", toolbar.text)
        assertEquals(listOf("داستان", "علمی"), titles(list(), 2))
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.apps
        Host.idle()
        assertEquals("برنامه ها", toolbar.text)
        assertEquals(listOf("ابزار", "آموزشی"), titles(list(), 2))

        // Pulled twice before an answer comes, the list still shows each row once.
        refresh(main.findViewById(R.id.refreshApps))
        refresh(main.findViewById(R.id.refreshApps))
        // Gives the answers to both pulls time to arrive, so a duplicated answer would leave four
        // rows and titles would never see two.
        Thread.sleep(500)
        Host.waitFor("the refresh") { !main.findViewById<SwipeRefreshLayout>(R.id.refreshApps).isRefreshing }
        assertEquals(listOf("ابزار", "آموزشی"), titles(list(), 2))

        // Back to the game tab, so row 0 is the action category.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.game
        Host.idle()
        titles(list(), 2)
        list().item(0).performClick()
        // Host.next takes the activity that main started.
        val sub = Host.next(main, SubCategoryActivity::class.java)
        assertEquals("اکشن", sub.findViewById<TextView>(R.id.txtToolbar).text)
        val products = sub.findViewById<RecyclerView>(R.id.appRecycler)
        assertEquals(listOf("دونده", "نبرد"), titles(products, 2))
        // The same double pull on the product list, checked after the same pause.
        refresh(sub.findViewById(R.id.refreshApps))
        refresh(sub.findViewById(R.id.refreshApps))
        Thread.sleep(500)
        assertEquals(listOf("دونده", "نبرد"), titles(products, 2))

        // Row 1 is the second product; DetailsActivity gets it as the subCategoryDetail extra.
        products.item(1).performClick()
        val details = Host.next(sub, DetailsActivity::class.java)
        assertEquals("نبرد", details.intent.getParcelableExtra<SubCategoryBean>("subCategoryDetail")!!.title)
        assertEquals("بازی نبرد گروهی", details.findViewById<TextView>(R.id.descriptionText).text)
        // The price comes from a later request, so the button text is awaited rather than read at
        // once.
        Host.waitFor("its price") { details.findViewById<TextView>(R.id.buy).text.startsWith("خرید - ") }
    }
}
