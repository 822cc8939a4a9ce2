/*
 * Robolectric tests of MainActivity's drawer for a user who already owns a free book (301) and a
 * free game (101). They cover the profile header, each text page, the prizes and contact pages,
 * sending a comment, the social links, and the history page, where a book is downloaded, recorded
 * and opened and a game is downloaded and installed. Pages are left and reopened to show lists
 * keep their size, and screens destroyed mid-request are shown to leave EventBus. Exit clears the
 * stored login. slide, open and leaveAndComeBack drive the drawer frame by frame and wait for each
 * page's answer.
 */
package com.belviro.ebt

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.belviro.ebt.Host.item
import com.belviro.ebt.Host.texts
import com.belviro.ebt.activities.MainActivity
import com.belviro.ebt.activities.SignUpActivity
import com.belviro.ebt.activities.UserInfoActivity
import com.belviro.ebt.ebt_databases.ProfilePref
import com.belviro.ebt.ebt_databases.UserPref
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    /**
     * A number separate from the other test classes', whose comments and orders are read back from
     * Host.server.
     */
    private val phone = "09120000030"
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        Host.start()
        // signIn returns the token that Host.call sends with the two order requests.
        val token = Host.signIn(phone)
        // The user owns a free book and a free game.
        for (id in listOf(301, 101)) Host.call("OrderApis/OrderRequest?ID=$id", token, "")
        // MainActivity is launched only after the orders exist, so the history page lists both.
        main = Host.launch(MainActivity::class.java)
    }

    /** The drawer slides as the screen is drawn, frame by frame. */
    private fun slide() = repeat(60) {
        main.findViewById<DrawerLayout>(R.id.drawer).computeScroll()
        Host.idle(16)
    }

    /**
     * Opens the drawer, lets it finish sliding so the entry can be clicked, then lets the page
     * load.
     */
    private fun open(entry: Int) {
        main.findViewById<View>(R.id.drawerIcon).performClick()
        slide()
        main.findViewById<View>(entry).performClick()
        Host.idle()
    }

    /** Opens another page over the one shown and comes back to it; returns it once it has its answer again. */
    private fun leaveAndComeBack(): View {
        // The rules page is opened over the current one, and back returns to it.
        open(R.id.raw)
        slide()
        main.onBackPressed()
        Host.idle()
        // The page is found again in frame_layout, because coming back gives it a new view.
        val page = main.supportFragmentManager.findFragmentById(R.id.frame_layout)!!.requireView()
        Host.waitFor("the page's answer") { page.findViewById<View>(R.id.loading).visibility == View.GONE }
        return page
    }

    /**
     * The safe calls cover the moment before the page's TextView exists.
     */
    private fun pageText(): String {
        Host.waitFor("the page's text") { main.findViewById<TextView>(R.id.text)?.text?.isNotEmpty() == true }
        return main.findViewById<TextView>(R.id.text).text.toString()
    }

    @Test
    fun drawerShowsTheProfileAndEachTextPageItsOwnText() {
        // The drawer header shows the profile's name and the signed-in phone number.
        assertEquals("مینا کاظمی", main.findViewById<TextView>(R.id.txtName).text)
        assertEquals(phone, main.findViewById<TextView>(R.id.txtPhoneNo).text)
        main.findViewById<View>(R.id.drawerIcon).performClick()
        slide()
        assertTrue(main.findViewById<DrawerLayout>(R.id.drawer).isDrawerOpen(Gravity.RIGHT))
        // Back with the drawer open closes the drawer and does not finish the activity.
        main.onBackPressed()
        slide()
        assertFalse(main.findViewById<DrawerLayout>(R.id.drawer).isDrawerOpen(Gravity.RIGHT))
        assertFalse(main.isFinishing)

        // Each text entry shows its own text; back returns to the main page before the next one is
        // opened.
        for ((entry, text) in listOf(
            R.id.raw to "قوانین فروشگاه", R.id.condition to "شرایط استفاده", R.id.privacy to "حریم خصوصی", R.id.aboutUs to "درباره ما"
        )) {
            open(entry)
            assertTrue(pageText(), pageText().startsWith(text))
            main.onBackPressed()
            Host.idle()
        }
        // The toolbar's question button opens the conditions page as well.
        main.findViewById<View>(R.id.question).performClick()
        Host.idle()
        assertTrue(pageText().startsWith("شرایط استفاده"))

        open(R.id.prize)
        val prizes = main.findViewById<RecyclerView>(R.id.priceRecycler)
        Host.waitFor("the general prizes") { prizes.adapter!!.itemCount == 2 }
        assertEquals(listOf("کارت هدیه", "اشتراک یک ماهه"), prizes.texts(R.id.priceName))
        // After leaving and coming back, the prizes list still holds two rows, not four.
        assertEquals(2, leaveAndComeBack().findViewById<RecyclerView>(R.id.priceRecycler).adapter!!.itemCount)

        main.findViewById<View>(R.id.appPermissions).performClick()
        // The app permissions entry opens the licence page by URL.
        assertEquals("https://app-host.example/Content/Licence", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun contactUsListsRowsDialsAndSendsAComment() {
        open(R.id.callUs)
        var rows = main.findViewById<RecyclerView>(R.id.contactRecycler)
        Host.waitFor("the contact rows") { rows.adapter!!.itemCount == 3 }
        rows = leaveAndComeBack().findViewById(R.id.contactRecycler)
        assertEquals(3, rows.adapter!!.itemCount)
        // Row 1 starts nothing; row 0 dials its number through the application context.
        rows.item(1).performClick()
        assertEquals(null, shadowOf(main).nextStartedActivity)
        rows.item(0).performClick()
        val dial = shadowOf(Host.app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:02112345678", dial.dataString)

        // An empty comment is refused with a toast; a sent one clears the field and reaches the
        // server.
        main.findViewById<View>(R.id.sendComment).performClick()
        assertEquals("لطفا نظر خود را وارد نمایید", ShadowToast.getTextOfLatestToast())
        main.findViewById<TextView>(R.id.inputComment).text = "خیلی خوب است"
        main.findViewById<View>(R.id.sendComment).performClick()
        Host.waitFor("the comment to be sent") { ShadowToast.getTextOfLatestToast() == "نظر شما ثبت شد" }
        assertEquals("", main.findViewById<TextView>(R.id.inputComment).text.toString())
        assertEquals(listOf("خیلی خوب است"), Host.server.users[phone]!!.comments)

        main.findViewById<View>(R.id.telegram).performClick()
        // Telegram opens through a tg: URI.
        assertEquals("tg", shadowOf(main).nextStartedActivity.data!!.scheme)

        // Without the Instagram app, the profile opens in the browser.
        shadowOf(Host.app).checkActivities(true)
        val browser = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://instagram.com/example_shop"))
        shadowOf(Host.app.packageManager).addResolveInfoForIntent(browser, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        main.findViewById<View>(R.id.instagram).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(browser.dataString, opened.dataString)
        // The fallback intent names no package, so any browser may take it.
        assertEquals(null, opened.`package`)
    }

    @Test
    fun historyDownloadsABookRecordsItAndThenOpensIt() {
        open(R.id.history)
        Host.waitFor("the orders") { main.findViewById<RecyclerView>(R.id.historyRecycler).adapter!!.itemCount == 2 }
        val list = leaveAndComeBack().findViewById<RecyclerView>(R.id.historyRecycler)
        assertEquals(2, list.adapter!!.itemCount)
        // The book comes first and the game second.
        assertEquals(listOf("قصه‌ها", "دونده"), list.texts(R.id.historyName))
        val book = list.item(0)
        // stateIcon is shown on the book's row before it is downloaded.
        assertEquals(View.VISIBLE, book.findViewById<View>(R.id.stateIcon).visibility)

        book.performClick()
        // The page asks for storage itself, and goes on once it is given.
        val ask = shadowOf(main).lastRequestedPermission
        shadowOf(Host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        Host.finishDownload()
        // The list reloads from the server once the path is recorded; its rows stand only while it holds both.
        Host.waitFor("the row to show it downloaded") {
            list.adapter!!.itemCount == 2 && list.item(0).findViewById<View>(R.id.installState).visibility == View.VISIBLE
        }
        // The server records the book's path under /.EBT/.
        assertTrue(Host.server.users[phone]!!.orders[301]!!.get("LocalStorage").asString.endsWith("/.EBT/stories.pdf"))

        list.item(0).performClick()
        // A downloaded book opens through a chooser with a PDF content URI.
        val chooser = shadowOf(Host.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("application/pdf", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        assertEquals("content", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!.scheme)

        // A game not yet downloaded is downloaded too, then opens its installer; cancelled first, it lets the page go.
        list.item(1).performClick()
        // Cancelling the game's download shows the cancel toast and hides the progress dialog; a
        // second click then downloads it.
        Host.cancelDownload()
        Host.idle()
        assertEquals("دانلود لغو شد", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        list.item(1).performClick()
        Host.finishDownload()
        Host.waitFor("the game's row to show it downloaded") {
            list.adapter!!.itemCount == 2 && list.item(1).findViewById<View>(R.id.installState).visibility == View.VISIBLE
        }
        // The downloaded game opens the package installer with a content URI.
        list.item(1).performClick()
        val installer = shadowOf(Host.app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertEquals("content", installer.data!!.scheme)
    }

    @Test
    fun screensLeftBeforeTheirAnswersDropThemAndLetGoOfTheBus() {
        // A second user signs in before these throwaway screens are built.
        Host.signIn("09120000031")
        // Each page is left, its screen closed, while its request is on the way.
        for (leave in listOf<(MainActivity) -> Unit>(
            { it.findViewById<View>(R.id.question).performClick() },
            { it.findViewById<View>(R.id.privacy).performClick() },
            {
                it.findViewById<View>(R.id.callUs).performClick()
                Host.waitFor("the contact rows") { it.findViewById<RecyclerView>(R.id.contactRecycler)?.adapter?.itemCount == 3 }
                it.findViewById<TextView>(R.id.inputComment).text = "سلام"
                it.findViewById<View>(R.id.sendComment).performClick()
            }
        )) {
            // setup runs create, start and resume, so leave acts on a visible screen.
            val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
            leave(screen.get())
            // Runs the fragment change leave asked for, so the new page's loading view can be
            // found.
            screen.get().supportFragmentManager.executePendingTransactions()
            val loading = screen.get().supportFragmentManager.findFragmentById(R.id.frame_layout)!!.requireView().findViewById<View>(R.id.loading)
            screen.pause().stop().destroy()
            // Waits for the answer to reach the page after its screen is gone.
            Host.waitFor("the late answer") { loading.visibility == View.GONE }
            assertFalse(EventBus.getDefault().isRegistered(screen.get()))
        }
        // SignUpActivity and UserInfoActivity must also leave EventBus when destroyed.
        for (type in listOf(SignUpActivity::class.java, UserInfoActivity::class.java)) {
            val screen = Robolectric.buildActivity(type).setup().pause().stop().destroy()
            assertFalse(EventBus.getDefault().isRegistered(screen.get()))
        }
    }

    @Test
    fun exitClearsTheLoginAndOpensSignUp() {
        // Exit opens SignUpActivity in its new state, empties the stored token, marks the profile
        // inactive and finishes MainActivity.
        open(R.id.exit)
        val signUp = shadowOf(main).nextStartedActivity
        assertEquals(SignUpActivity::class.java.name, signUp.component!!.className)
        assertEquals("new", signUp.getStringExtra("state"))
        assertEquals("", UserPref.Builder(Host.app).getUserPref().access_token)
        assertFalse(ProfilePref.Builder(Host.app).getProfilePref().isActive)
        assertTrue(main.isFinishing)
    }
}
