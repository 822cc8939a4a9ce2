/*
 * Runs the sign-up journey from the launcher through the splash screen, phone number, code and
 * profile pages against the local shop server, and checks what the app stores and shows. Every
 * test starts from Host.start, so the server is up and no login or profile is stored. The helpers
 * read a field's text or the view flipper's page, and pick rows from sheets that fill from the
 * server. Host.next and Host.waitFor idle the main thread until a reply or a started screen shows
 * up, failing after fifteen seconds.
 */
package com.belviro.ebt

import android.widget.RadioButton
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import com.belviro.ebt.Host.item
import com.belviro.ebt.activities.MainActivity
import com.belviro.ebt.activities.SignUpActivity
import com.belviro.ebt.activities.SplashActivity
import com.belviro.ebt.api.ApiCall
import com.belviro.ebt.api.RetrofitCallBack
import com.belviro.ebt.api.RetrofitObject
import com.belviro.ebt.customElements.myPersianDatePicker.PersianDatePicker
import com.belviro.ebt.ebt_databases.ProfilePref
import com.belviro.ebt.ebt_databases.UserPref
import com.belviro.ebt.entities.ProvinceBean
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    @Before
    fun setUp() = Host.start()

    private fun launch(): SplashActivity {
        // The package manager's launch intent is the one the home screen sends, so the splash
        // screen starts as it would on a device.
        val launcher = Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!
        return Host.launch(SplashActivity::class.java, launcher)
    }

    private fun SignUpActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun SignUpActivity.page() = findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild

    /** Opens a sheet and picks its first row. */
    private fun SignUpActivity.pick(field: Int, list: Int) {
        findViewById<TextView>(field).performClick()
        val recycler = findViewById<RecyclerView>(list)
        // The sheet's rows come from the server, so the first row is clicked only once at least
        // one has arrived.
        Host.waitFor("the sheet's rows") { recycler.adapter!!.itemCount > 0 }
        recycler.item(0).performClick()
    }

    @Test
    fun newNumberGoesFromSplashThroughThreePagesToMain() {
        val phone = "09120000001"
        val splash = launch()
        // A fresh install has no stored login, so the splash screen opens sign-up with state
        // "new".
        val signUp = Host.next(splash, SignUpActivity::class.java)
        assertEquals("new", signUp.intent.getStringExtra("state"))

        signUp.findViewById<TextView>(R.id.inputNumber).text = phone
        signUp.findViewById<TextView>(R.id.btnSendPhoneNo).performClick()
        Host.waitFor("the code page") { signUp.page() == 1 }
        assertTrue(signUp.text(R.id.textSmsCode).contains(phone))

        // The server keeps the code it issued for each number, and the test types that code as the
        // user would.
        signUp.findViewById<TextView>(R.id.inputSmsCode).text = Host.server.codes[phone]
        signUp.findViewById<TextView>(R.id.btnSendSmsCode).performClick()
        Host.waitFor("the profile page") { signUp.page() == 2 }
        assertEquals(phone, signUp.text(R.id.phoneNo))

        signUp.findViewById<TextView>(R.id.nameInput).text = "علی"
        signUp.findViewById<TextView>(R.id.lastName).text = "رضایی"
        signUp.findViewById<TextView>(R.id.nationalCode).text = "0012345678"
        signUp.findViewById<TextView>(R.id.email).text = "ali@example.com"
        signUp.findViewById<TextView>(R.id.chooseDate).performClick()
        Host.idle()
        val picker = signUp.supportFragmentManager.findFragmentByTag("PersianDateRangePicker") as PersianDatePicker
        // The picker's buttons are found by tag; the three taps and the confirm below give the
        // date checked two lines down.
        picker.requireView().findViewWithTag<TextView>("day+").performClick()
        picker.requireView().findViewWithTag<TextView>("month-").performClick()
        picker.requireView().findViewWithTag<TextView>("year+").performClick()
        // The root view of the picker is searched, so the confirm label is found wherever it sits.
        val done = picker.requireView().findViewWithTag<TextView>("day").rootView
        assertEquals("10", picker.requireView().findViewWithTag<TextView>("day").text)
        clickText(done, "تائید")
        assertEquals("1376-02-10", signUp.text(R.id.chooseDate))

        // A second province, picked before the first one's cities come, is the one whose cities are listed.
        signUp.findViewById<TextView>(R.id.province).performClick()
        val provinces = signUp.findViewById<RecyclerView>(R.id.provinceRecycler)
        Host.waitFor("the provinces") { provinces.adapter!!.itemCount == 3 }
        provinces.item(1).performClick()
        provinces.item(0).performClick()
        assertEquals("تهران", signUp.text(R.id.province))
        // The first row of the chosen province's city sheet has the same name as the province.
        signUp.pick(R.id.city, R.id.cityRecycler)
        assertEquals("تهران", signUp.text(R.id.city))
        // Checking this box is sent as Gender false, which the server check below shows.
        signUp.findViewById<RadioButton>(R.id.femaleSex).isChecked = true
        signUp.findViewById<TextView>(R.id.btnSendInfo).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.accept).performClick()
        // Accepting the confirm dialog sends the profile, and the main screen starts once the
        // server has saved it.
        Host.next(signUp, MainActivity::class.java)

        val profile = ProfilePref.Builder(Host.app).getProfilePref()
        assertEquals("علی", profile.name)
        assertEquals(11, profile.city!!.id)
        assertTrue(profile.isActive)
        // The stored login now holds a token, which lets the next start of the splash screen skip
        // sign-up.
        assertTrue(UserPref.Builder(Host.app).getUserPref().access_token.isNotEmpty())
        val onServer = Host.server.users[phone]!!.profile!!
        assertEquals("1376-02-10", onServer.get("BirthDate").asString)
        assertEquals(false, onServer.get("Gender").asBoolean)

        // The same user comes back: the splash goes straight to MainActivity.
        Host.next(launch(), MainActivity::class.java)
    }

    /**
     * Every view under root that shows the text is collected, and the first one is clicked; with
     * no match, first() throws.
     */
    private fun clickText(root: android.view.View, text: String) {
        val found = ArrayList<android.view.View>()
        root.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT)
        found.first().performClick()
    }

    @Test
    fun profilePageRefusesLatinNamesEmptyFieldsAndACityBeforeAProvince() {
        val signUp = Host.launch(SignUpActivity::class.java)
        val name = signUp.findViewById<TextView>(R.id.nameInput)
        name.text = "Ali"
        // A Latin name is cleared from the field at once and an error is set on it.
        assertEquals("", name.text.toString())
        assertTrue(signUp.findViewById<android.widget.EditText>(R.id.nameInput).error != null)
        name.text = "علی"
        assertEquals("علی", name.text.toString())

        signUp.findViewById<TextView>(R.id.city).performClick()
        // The city sheet refuses to open until a province is chosen.
        assertEquals("ابتدا استان خود را انتخاب کنید", ShadowToast.getTextOfLatestToast())
        signUp.findViewById<TextView>(R.id.btnSendInfo).performClick()
        assertEquals("لطفا اطلاعات خواسته شده را وارد کنید", ShadowToast.getTextOfLatestToast())
        // With fields missing, sending shows a toast and opens no confirm dialog.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun wrongCodeStaysOnTheCodePageAndBackStepsBackThenAsksTwice() {
        val signUp = Host.launch(SignUpActivity::class.java)
        signUp.findViewById<TextView>(R.id.inputNumber).text = "09120000002"
        signUp.findViewById<TextView>(R.id.btnSendPhoneNo).performClick()
        Host.waitFor("the code page") { signUp.page() == 1 }
        // The code "0" does not match the one the server issued.
        signUp.findViewById<TextView>(R.id.inputSmsCode).text = "0"
        signUp.findViewById<TextView>(R.id.btnSendSmsCode).performClick()
        Host.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "کد وارد شده صحیح نیست" }
        assertEquals(1, signUp.page())

        signUp.findViewById<TextView>(R.id.province).performClick()
        val provinces = signUp.findViewById<RecyclerView>(R.id.provinceRecycler)
        Host.waitFor("the provinces") { provinces.adapter!!.itemCount == 3 }
        // While a sheet is open, back first hides it and leaves the page as it was.
        signUp.onBackPressed()
        assertEquals(android.view.View.GONE, signUp.findViewById<android.view.View>(R.id.provinceLayout).visibility)
        assertEquals(1, signUp.page())
        signUp.onBackPressed()
        assertEquals(0, signUp.page())
        // On the first page, one back only shows a toast and starts nothing; a second back starts
        // the home screen.
        signUp.onBackPressed()
        assertEquals("برای خروج دوباره بازگشت رو لمس کنید", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(signUp).nextStartedActivity)
        signUp.onBackPressed()
        assertEquals(android.content.Intent.CATEGORY_HOME, shadowOf(signUp).nextStartedActivity.categories.single())
    }

    @Test
    fun returningUserLogsInOnANewInstallAndGoesToMain() {
        val phone = "09120000003"
        // The user is registered with a complete profile on the server before the app's data is
        // cleared.
        Host.signIn(phone)
        // Running start again removes the stored login and profile, as a new install would.
        Host.start()
        // signIn set this shared token and start does not clear it, so it is reset by hand.
        com.belviro.ebt.utils.Constants.ACCESS_TOKEN = ""
        val signUp = Host.launch(SignUpActivity::class.java)
        signUp.findViewById<TextView>(R.id.inputNumber).text = phone
        signUp.findViewById<TextView>(R.id.btnSendPhoneNo).performClick()
        Host.waitFor("the code page") { signUp.page() == 1 }
        signUp.findViewById<TextView>(R.id.inputSmsCode).text = Host.server.codes[phone]
        signUp.findViewById<TextView>(R.id.btnSendSmsCode).performClick()
        Host.next(signUp, MainActivity::class.java)
        // After the code is accepted, the profile is fetched from the server and stored, so the
        // name signIn sent comes back.
        assertEquals("مینا", ProfilePref.Builder(Host.app).getProfilePref().name)
    }

    @Test
    fun splashSendsAnIncompleteProfileToItsPageAndSaysWhenOffline() {
        // A stored login whose last flag is false, unlike the true that signIn stores, makes the
        // splash screen open sign-up at the profile page with state "before".
        UserPref.Builder(Host.app).saveUserPref(com.belviro.ebt.entities.UserLoginData("token", "bearer", "1", false))
        val signUp = Host.next(launch(), SignUpActivity::class.java)
        assertEquals("before", signUp.intent.getStringExtra("state"))
        assertEquals(2, signUp.page())

        Host.signIn("09120000004")
        val connectivity = shadowOf(Host.app.getSystemService(android.net.ConnectivityManager::class.java))
        // With no mobile or wifi network, the splash screen reports being offline instead of going
        // on.
        connectivity.setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null)
        connectivity.setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null)
        val splash = launch()
        // The splash screen waits before it acts, so two and a half seconds of main-thread time
        // pass before the toast is read.
        Host.idle(2500)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("لطفا از اتصال دستگاه به اینترنت"))
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun aConnectionThatDropsIsReported() {
        // The port is bound and then closed by use, so nothing listens on it and the connection is
        // refused.
        val closed = ServerSocket(0).use { it.localPort }
        val call = Retrofit.Builder().baseUrl("http://127.0.0.1:$closed/")
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(ApiCall::class.java).getProvinces()
        val said = AtomicReference<String>()
        RetrofitCallBack.callRetrofit(call, Host.app, null, object : RetrofitObject<List<ProvinceBean>> {
            override fun onSuccess(body: List<ProvinceBean>) = Unit
            override fun onFailure(message: String) = said.set(message)
        })
        // The callback is invoked from a network thread, so the message is held in an atomic
        // reference and polled.
        Host.waitFor("the failure") { said.get() != null }
        assertTrue(said.get().startsWith("لطفا از اتصال دستگاه به اینترنت"))
    }

    @Test
    fun datePickerKeepsTheDayWithinTheMonth() {
        val signUp = Host.launch(SignUpActivity::class.java)
        // The picker opens on the date already chosen in the activity, here the last day of month
        // 12.
        signUp.choosedDay = 30
        signUp.choosedMonth = 12
        signUp.choosedYear = 1399
        signUp.findViewById<TextView>(R.id.chooseDate).performClick()
        Host.idle()
        val picker = (signUp.supportFragmentManager.findFragmentByTag("PersianDateRangePicker") as PersianDatePicker).requireView()
        assertEquals("30", picker.findViewWithTag<TextView>("day").text)
        // In the next year the picker's month 12 has 29 days, so a day of 30 is clamped to 29.
        picker.findViewWithTag<TextView>("year+").performClick()
        assertEquals("29", picker.findViewWithTag<TextView>("day").text)
        // Stepping the day past the month's last day wraps it round to 1.
        picker.findViewWithTag<TextView>("day+").performClick()
        assertEquals("1", picker.findViewWithTag<TextView>("day").text)
        clickText(picker, "انصراف")
        // Cancelling leaves the field with its hint text and does not keep the picker's changes.
        assertEquals("تاریخ تولد", signUp.text(R.id.chooseDate))
        signUp.findViewById<TextView>(R.id.chooseDate).performClick()
        Host.idle()
        val again = (signUp.supportFragmentManager.findFragmentByTag("PersianDateRangePicker") as PersianDatePicker).requireView()
        clickText(again, "تائید")
        // Reopened, the picker starts again from the activity's chosen date, so confirming keeps
        // 1399-12-30.
        assertEquals("1399-12-30", signUp.text(R.id.chooseDate))
    }
}
