package com.belviro.ebt

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belviro.ebt.Host.texts
import com.belviro.ebt.activities.DetailsActivity
import com.belviro.ebt.entities.SubCategoryBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailsTest {
    /**
     * A number separate from the other test classes', used to look this user's orders up on
     * Host.server.
     */
    private val phone = "09120000020"
    /**
     * Price 0 takes the free download path; its package name is the one
     * installedCopyMustBeUninstalledFirst installs.
     */
    private val runner = SubCategoryBean(101, "دونده", "/Content/Images/runner.png", "بازی دویدن در شهر", 0, "استفاده شخصی و غیر تجاری", "com.example.runner")
    /**
     * Price 150000, shown on the button as "150,000" with the Rial label.
     */
    private val battle = SubCategoryBean(102, "نبرد", "/Content/Images/battle.png", "بازی نبرد گروهی", 150000, "خرید قابل بازگشت نیست", "com.example.battle")

    @Before
    fun setUp() {
        Host.start()
        Host.signIn(phone)
    }

    /**
     * Grants storage by default so buying does not stop at a permission request, and returns only
     * once the buy text has moved off the bare "خرید", that is, once the status has arrived.
     */
    private fun open(product: SubCategoryBean, grant: Boolean = true): DetailsActivity {
        if (grant) shadowOf(Host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val intent = Intent(Host.app, DetailsActivity::class.java).putExtra("subCategoryDetail", product)
        val details = Host.launch(DetailsActivity::class.java, intent)
        Host.waitFor("the product's status") { details.findViewById<TextView>(R.id.buy).text.toString() != "خرید" }
        return details
    }

    private fun DetailsActivity.buy() {
        findViewById<CheckBox>(R.id.acceptTerms).isChecked = true
        findViewById<TextView>(R.id.buy).performClick()
    }

    @Test
    fun freeProductIsDownloadedAndRecordedInTheOrders() {
        val details = open(runner)
        // A download another screen started ends first; this screen leaves it alone.
        Host.app.getSystemService(DownloadManager::class.java).enqueue(DownloadManager.Request(Uri.parse("https://shop.example/Content/Files/stories.pdf")))
        // Ends the download started elsewhere; the screen must not take it for its own.
        Host.finishDownload()
        assertEquals("دونده", details.findViewById<TextView>(R.id.subTitle).text)
        assertEquals("دانلود", details.findViewById<TextView>(R.id.buy).text)
        details.findViewById<TextView>(R.id.buy).performClick()
        assertEquals("برای ادامه قوانین و شرایط را بپذیرید", ShadowToast.getTextOfLatestToast())
        // R.id.text opens the terms dialog, which shows the product's termsAndCondition.
        details.findViewById<TextView>(R.id.text).performClick()
        assertEquals(runner.termsAndCondition, ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.termsDialog).text)

        details.buy()
        // Host.nextDownload returns the request the screen enqueued, so the test can end exactly
        // that one.
        val request = Host.nextDownload()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(request.uri.toString().endsWith("/Content/Files/runner.apk"))
        Host.finishDownload(request = request)
        Host.waitFor("the download to be recorded") { ShadowToast.getTextOfLatestToast() == "دانلود اتمام یافت" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The order for id 101 on the server carries the saved file's path as LocalStorage.
        val order = Host.server.users[phone]!!.orders[101]!!
        assertTrue(order.toString(), order.get("LocalStorage").asString.endsWith("/.EBT/runner.apk"))

        // Now owned: a second visit downloads it again, and a failed download says it was cancelled.
        val again = open(runner)
        again.buy()
        // A failed status is reported with the same toast as a cancelled download.
        Host.finishDownload(DownloadManager.STATUS_FAILED)
        Host.waitFor("the cancellation") { ShadowToast.getTextOfLatestToast() == "دانلود لغو شد" }
    }

    @Test
    fun paidProductOpensThePaymentPageAndTheLinkBringsTheBuyerBack() {
        val details = open(battle)
        assertEquals("خرید - 150,000 ریال", details.findViewById<TextView>(R.id.buy).text)
        details.buy()
        var page: Intent? = null
        // nextStartedActivity hands each started intent out only once, so the first non-null one
        // is kept in page.
        Host.waitFor("the payment page") { shadowOf(details).nextStartedActivity?.also { page = it } != null }
        assertEquals(Intent.ACTION_VIEW, page!!.action)
        // Reads the payment page from its URL and takes the first href: the link back, carrying
        // the product id 102 and false.
        val html = java.net.URL(page!!.dataString).readText()
        val back = Regex("href=\"([^\"]+)\"").find(html)!!.groupValues[1]
        assertEquals("varchar://102&false", back)

        // The manifest must route the varchar link to DetailsActivity alone, hence single().
        val resolved = Host.app.packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse(back)), 0)
        assertEquals(DetailsActivity::class.java.name, resolved.single().activityInfo.name)
        // Coming back through the link shows the failure toast, restores the product's title,
        // keeps the terms ticked, and awaits the unpaid price; no order 102 is recorded.
        val returned = Host.launch(DetailsActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(back)))
        assertEquals("عدم موفقیت", ShadowToast.getTextOfLatestToast())
        assertEquals("نبرد", returned.findViewById<TextView>(R.id.txtToolbar).text)
        assertTrue(returned.findViewById<CheckBox>(R.id.acceptTerms).isChecked)
        Host.waitFor("the unpaid status") { returned.findViewById<TextView>(R.id.buy).text.startsWith("خرید - ") }
        assertFalse(Host.server.users[phone]!!.orders.containsKey(102))
    }

    @Test
    fun installedCopyMustBeUninstalledFirst() {
        // Makes the runner's package look installed, so buying first offers to remove it.
        shadowOf(Host.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.runner" })
        val details = open(runner)
        details.buy()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<TextView>(R.id.delete).performClick()
        // The uninstall is started for a result, with the package as a package: URI.
        val uninstall = shadowOf(details).nextStartedActivityForResult
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.action)
        assertEquals("package:com.example.runner", uninstall.intent.dataString)
        // A cancelled uninstall only shows the toast; a later RESULT_OK starts the download and
        // records order 101.
        shadowOf(details).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null)
        assertEquals("برای خرید باید این بسته را پاک کنید", ShadowToast.getTextOfLatestToast())

        shadowOf(details).receiveResult(uninstall.intent, Activity.RESULT_OK, null)
        assertTrue(Host.nextDownload().uri.toString().endsWith("/Content/Files/runner.apk"))
        assertTrue(Host.server.users[phone]!!.orders.containsKey(101))
    }

    @Test
    fun refusedStoragePermissionSaysSoAndPrizesListTheProducts() {
        // Without the grant, buying leads to a permission request, which is then denied through
        // onRequestPermissionsResult with request code 42.
        val details = open(runner, grant = false)
        details.buy()
        Host.waitFor("the permission request") { shadowOf(details).lastRequestedPermission != null }
        details.onRequestPermissionsResult(42, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("اجازه دسترسی"))

        // The prizes view still loads, listing this product's one prize.
        details.findViewById<TextView>(R.id.prizes).performClick()
        Host.idle()
        val prizes = details.findViewById<RecyclerView>(R.id.priceRecycler)
        Host.waitFor("the prizes") { prizes.adapter!!.itemCount == 1 }
        assertEquals(listOf("سکه بازی"), prizes.texts(R.id.priceName))
    }
}
