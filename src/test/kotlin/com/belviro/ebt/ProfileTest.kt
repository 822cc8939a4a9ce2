/*
 * Drives the profile screen of a signed-in user against the local shop server and checks what each
 * change leaves on the server, in the stored profile and on screen. Each test starts signed out,
 * signs a number up with a complete profile and opens the info screen. Page 0 of its view flipper
 * shows the details and page 1 edits them. Server replies come off the main thread, so checks that
 * depend on them go through Host.waitFor.
 */
package com.belviro.ebt

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.RadioButton
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import com.belviro.ebt.Host.item
import com.belviro.ebt.activities.MainActivity
import com.belviro.ebt.activities.SignUpActivity
import com.belviro.ebt.activities.UserInfoActivity
import com.belviro.ebt.customElements.myPersianDatePicker.PersianDatePicker
import com.belviro.ebt.ebt_databases.ProfilePref
import com.belviro.ebt.ebt_databases.UserPref
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val phone = "09120000040"
    private lateinit var info: UserInfoActivity

    @Before
    fun setUp() {
        // This must run before signIn, because it removes the stored login and profile that signIn
        // writes.
        Host.start()
        Host.signIn(phone)
        info = Host.launch(UserInfoActivity::class.java)
    }

    private fun text(id: Int) = info.findViewById<TextView>(id).text.toString()

    private fun page() = info.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild

    /** The user picks a 300 x 200 picture; the crop screen crops it and hands it back. */
    private fun pickImage(): Uri {
        info.findViewById<android.view.View>(R.id.imgUser).performClick()
        // Tapping the photo starts the crop screen for a result, and the shadow records that start
        // without running it.
        val toCrop = shadowOf(info).nextStartedActivityForResult
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, toCrop.requestCode)
        // The crop screen is built from the recorded intent, so it gets the options the info
        // screen set.
        val crop = Host.launch(CropImageActivity::class.java, toCrop.intent)
        val picked = File(info.cacheDir, "picked.png")
        // The file is written before the crop screen gets its answer, because it reads the picked
        // image from this file then.
        picked.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val ask = shadowOf(crop).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, ask.intent.action)
        shadowOf(crop).receiveResult(ask.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertTrue(crop.isFinishing)
        val result = shadowOf(crop).resultIntent
        // The crop screen's answer goes back to the info screen under the original request, as the
        // system would route it.
        shadowOf(info).receiveResult(toCrop.intent, shadowOf(crop).resultCode, result)
        return CropImage.getActivityResult(result).uri
    }

    @Test
    fun editedNameCityAndImageAreStoredAndShownBackAndInTheDrawer() {
        val main = Host.launch(MainActivity::class.java)
        assertEquals("مینا کاظمی", text(R.id.userName))
        assertEquals(phone, text(R.id.userPhoneNo))
        assertEquals("1370-05-09", text(R.id.chooseDate))

        info.findViewById<TextView>(R.id.editAccount).performClick()
        assertEquals(1, page())
        assertEquals("مینا", text(R.id.nameInput))
        assertEquals("اصفهان", text(R.id.province))
        assertEquals("اصفهان", text(R.id.city))
        assertTrue(info.findViewById<RadioButton>(R.id.woman).isChecked)

        // Cropping a 300 x 200 picture to a centred square gives a square of the shorter side, 200
        // x 200.
        val cropped = BitmapFactory.decodeFile(pickImage().path)
        assertEquals(200, cropped.width)
        assertEquals(200, cropped.height)

        info.findViewById<TextView>(R.id.nameInput).text = "سارا"
        info.findViewById<TextView>(R.id.province).performClick()
        val provinces = info.findViewById<RecyclerView>(R.id.provinceRecycler)
        // The province sheet fills from the server, so its three rows can arrive after the tap.
        Host.waitFor("the provinces") { provinces.adapter!!.itemCount == 3 }
        provinces.item(0).performClick()
        val cities = info.findViewById<RecyclerView>(R.id.cityRecycler)
        // Picking the first province loads its cities, and the city sheet is opened only once they
        // have come.
        Host.waitFor("Tehran's cities") { cities.adapter!!.itemCount == 2 }
        info.findViewById<TextView>(R.id.city).performClick()
        cities.item(1).performClick()
        assertEquals("شهریار", text(R.id.city))

        info.findViewById<TextView>(R.id.btnSendInfo).performClick()
        // Saving asks for confirmation first, and nothing is sent until the dialog's accept is
        // tapped.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.accept).performClick()
        Host.waitFor("the edit to be saved") { ShadowToast.getTextOfLatestToast() == "ویرایش با موفقیت انجام شد" }
        assertEquals(0, page())
        assertEquals("سارا کاظمی", text(R.id.userName))
        val user = Host.server.users[phone]!!
        assertEquals("سارا", user.profile!!.get("Name").asString)
        assertEquals(12, user.profile!!.get("City").asInt)
        // The birth date was not edited, so it keeps the value that signIn sent.
        assertEquals("1370-05-09", user.profile!!.get("BirthDate").asString)
        assertTrue(user.image!!.isNotEmpty())
        assertEquals("شهریار", ProfilePref.Builder(Host.app).getProfilePref().city!!.title)
        // The drawer of the main screen, started before the edit, shows the new name without being
        // restarted.
        assertEquals("سارا کاظمی", main.findViewById<TextView>(R.id.txtName).text)

        info.findViewById<TextView>(R.id.editAccount).performClick()
        info.findViewById<TextView>(R.id.chooseDate).performClick()
        // The picker fragment is shown through a transaction, and idling the main looper lets it
        // attach before it is looked up by tag.
        Host.idle()
        val picker = (info.supportFragmentManager.findFragmentByTag("PersianDateRangePicker") as PersianDatePicker).requireView()
        picker.findViewWithTag<TextView>("month+").performClick()
        val done = ArrayList<android.view.View>().also { picker.findViewsWithText(it, "تائید", android.view.View.FIND_VIEWS_WITH_TEXT) }
        // single() fails unless exactly one view carries the confirm label.
        done.single().performClick()
        assertEquals("1375-04-09", text(R.id.chooseDate))
        info.findViewById<TextView>(R.id.btnSendInfo).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.accept).performClick()
        // The first save's toast is still the latest one, so waiting on its text would pass at
        // once; the return to page 0 marks this save instead.
        Host.waitFor("the new date to be saved") { page() == 0 }
        assertEquals("1375-04-09", Host.server.users[phone]!!.profile!!.get("BirthDate").asString)
    }

    @Test
    fun backStepsFromEditToInfoThenLeavesAndLogOutClearsTheLogin() {
        info.findViewById<TextView>(R.id.editAccount).performClick()
        // A Latin letter appended to the name is refused, so the field keeps its Persian text.
        info.findViewById<android.widget.EditText>(R.id.nameInput).text.append("S")
        assertEquals("مینا", text(R.id.nameInput))
        // The first back leaves the edit page for the info page, and only the second back closes
        // the screen.
        info.onBackPressed()
        assertEquals(0, page())
        info.onBackPressed()
        assertTrue(info.isFinishing)

        val again = Host.launch(UserInfoActivity::class.java)
        again.findViewById<TextView>(R.id.exitAccount).performClick()
        val signUp = shadowOf(again).nextStartedActivity
        assertEquals(SignUpActivity::class.java.name, signUp.component!!.className)
        assertEquals("new", signUp.getStringExtra("state"))
        // Logging out leaves an empty access token in the stored login.
        assertEquals("", UserPref.Builder(Host.app).getUserPref().access_token)
    }
}
