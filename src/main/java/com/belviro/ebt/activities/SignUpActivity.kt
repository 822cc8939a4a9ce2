/*
 * Runs a sign-up screen whose steps live in a ViewFlipper, with the phone-number, SMS-code and
 * date controls handed to listener classes that receive this activity, and a profile form that
 * this class checks, confirms and sends. Province and city are picked in two bottom SlideUp panels
 * backed by RecyclerViews. Selections arrive as ProvinceBean or CityBean events on the default
 * EventBus and update provinceId, cityId and the labels. After a successful profile call, the
 * profile is saved to ProfilePref and MainActivity replaces this screen.
 */
package com.belviro.ebt.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mancj.slideup.SlideUp
import com.mancj.slideup.SlideUpBuilder
import com.belviro.ebt.R
import com.belviro.ebt.adapters.CityAdapter
import com.belviro.ebt.adapters.ProvinceAdapter
import com.belviro.ebt.api.RetrofitCallBack
import com.belviro.ebt.api.RetrofitClient
import com.belviro.ebt.api.RetrofitObject
import com.belviro.ebt.customElements.myButtons.CustomButton
import com.belviro.ebt.customElements.myEditTextViews.CustomEditText
import com.belviro.ebt.customElements.myTextViews.CustomTextView_Medium
import com.belviro.ebt.ebt_databases.ProfilePref
import com.belviro.ebt.ebt_databases.UserPref
import com.belviro.ebt.entities.CityBean
import com.belviro.ebt.entities.ProfileBean
import com.belviro.ebt.entities.ProfileDataBean
import com.belviro.ebt.entities.ProvinceBean
import com.belviro.ebt.utils.Constants
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.regex.Pattern

class SignUpActivity : AppCompatActivity() {
    var choosedDay = 9
    var choosedMonth = 3
    var choosedYear = 1375
    /**
     * Stays empty until something assigns a date; submitInfo will not open the confirm dialog
     * while it is empty, and completeProfile sends it as is.
     */
    var userBirthDate = ""
    /**
     * Set by the first back press on the first page and cleared 2000 ms later by a posted Handler
     * task; a back press while it is true goes to the home screen.
     */
    private var exit = false
    /**
     * Written when a panel is closed with its down arrow, with the name of that panel.
     */
    private var lastPageShow: String? = null
    /**
     * Both lists are handed to their adapters by reference, so they are cleared and refilled in
     * place and followed by notifyDataSetChanged, never replaced.
     */
    private var provinceItems = ArrayList<ProvinceBean>()
    private var cityItems = ArrayList<CityBean>()
    private lateinit var provinceAdapter: ProvinceAdapter
    private lateinit var cityAdapter: CityAdapter
    private lateinit var provinceSlideUp: SlideUp
    private lateinit var citySlideUp: SlideUp
    /**
     * True for the male radio button and false for the female one, as read in completeProfile.
     */
    private var sex: Boolean = true
    private var isSelectedSex: Boolean = false
    /**
     * Zero means nothing chosen: submitInfo rejects zero, the city label opens its panel only when
     * provinceId is non-zero, and a new province sets cityId back to zero.
     */
    private var provinceId = 0
    private var cityId = 0

    /**
     * Every step's controls are wired first; then a state extra equal to "before" skips straight
     * to the step2 page instead of starting on the first page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.signup)
        sendPhoneNo()
        submitInfo()
        sendSmsCode()
        chooseDate()
        initProvinceSlideUp()
        initCitySlideUp()
        initProvinceAdapter()
        initCityAdapter()
        findViewById<CustomTextView_Medium>(R.id.province).setOnClickListener {
            provinceSlideUp.show()
        }
        findViewById<CustomTextView_Medium>(R.id.city).setOnClickListener {
            // The city request is made with provinceId, so the panel stays closed and a toast is
            // shown until a province has been chosen.
            if (provinceId != 0) {
                citySlideUp.show()
            } else {
                Toast.makeText(this, "ابتدا استان خود را انتخاب کنید", Toast.LENGTH_SHORT).show()
            }
        }

        // Needed for provinceSelected and citySelected to receive anything; onDestroy unregisters.
        EventBus.getDefault().register(this)

        val extras = intent.extras
        if (extras != null) {
            if (extras["state"] == "before") {
                findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild =
                    findViewById<ViewFlipper>(R.id.viewFlipper).indexOfChild(findViewById(R.id.step2))
                // Resume on the second step with the stored phone number and access token
                findViewById<CustomTextView_Medium>(R.id.phoneNo).text = ProfilePref.Builder(this).profilePref.phoneNumber
                Constants.ACCESS_TOKEN = UserPref.Builder(this).userPref.access_token
            }
        }

        // Only Persian letters and spaces are accepted in the name fields
        val filter = object : InputFilter {
            // Checks each inserted character on its own; one character outside the class makes the
            // method return "", which drops the whole insertion and puts an error on nameInput,
            // while returning null keeps the input as typed. Example: pasting three letters whose
            // second is a Latin "a" inserts nothing.
            override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                var i = start
                while (i < end) {
                    val c = source[i].toString()
                    if (!c.matches("^[\\u0020\\u0622\\u0627\\u0628\\u067E\\u062A-\\u062C\\u0686\\u062D-\\u0632\\u0698\\u0633-\\u063A\\u0641\\u0642\\u06A9\\u06AF\\u0644-\\u0648\\u06CC]+\$".toRegex())) {
                        findViewById<CustomEditText>(R.id.nameInput).error = "لطفا ابتدا صفحه کلید خود را روی حالت فارسی انتخاب کنید"
                        return ""
                    }
                    i++
                }
                return null
            }
        }
        findViewById<CustomEditText>(R.id.nameInput).filters =
            arrayOf(filter)

        // Same character class as the first-name filter, but the error is shown on the lastName
        // field.
        val lastNameFilter = object : InputFilter {
            override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                var i = start
                while (i < end) {
                    val c = source[i].toString()
                    if (!c.matches("^[\\u0020\\u0622\\u0627\\u0628\\u067E\\u062A-\\u062C\\u0686\\u062D-\\u0632\\u0698\\u0633-\\u063A\\u0641\\u0642\\u06A9\\u06AF\\u0644-\\u0648\\u06CC]+\$".toRegex())) {
                        findViewById<CustomEditText>(R.id.lastName).error = "لطفا ابتدا صفحه کلید خود را روی حالت فارسی انتخاب کنید"
                        return ""
                    }
                    i++
                }
                return null
            }
        }
        findViewById<CustomEditText>(R.id.lastName).filters =
            arrayOf(lastNameFilter)

    }

    private fun isRTL(text: String): Boolean {
        // Arabic, Arabic Supplement, Hebrew and Arabic Presentation Forms-B
        val RTL_CHARACTERS = Pattern.compile("[\u0600-\u06FF\u0750-\u077F\u0590-\u05FF\uFE70-\uFEFF]")
        // find() succeeds on a single matching character anywhere, so "abc" gives false and any
        // text containing one character from these ranges gives true.
        return RTL_CHARACTERS.matcher(text).find()
    }

    private fun submitInfo() {
        findViewById<CustomButton>(R.id.btnSendInfo).setOnClickListener {
            // Every text field must be non-empty, a birth date must be set and both ids must be
            // non-zero before the confirm dialog opens; the radio group is not part of this check.
            if (findViewById<CustomEditText>(R.id.nameInput).text.isNullOrEmpty() ||
                findViewById<CustomEditText>(R.id.lastName).text.isNullOrEmpty() ||
                findViewById<CustomEditText>(R.id.nationalCode).text.isNullOrEmpty() ||
                userBirthDate == "" ||
                findViewById<CustomEditText>(R.id.email).text.isNullOrEmpty() ||
                provinceId == 0 ||
                cityId == 0
            ) {
                Toast.makeText(this, "لطفا اطلاعات خواسته شده را وارد کنید", Toast.LENGTH_SHORT).show()
            } else {
                confirmDialog()
            }
        }
    }

    private fun sendPhoneNo() {
        findViewById<CustomButton>(R.id.btnSendPhoneNo).setOnClickListener(
            SendPhoneNoClickListener(
                this
            )
        )
    }

    private fun sendSmsCode() {
        findViewById<CustomButton>(R.id.btnSendSmsCode).setOnClickListener(
            SendSmsCodeClickListener(
                this
            )
        )
    }

    /**
     * Copies every field of the server profile into a new ProfileDataBean with the last argument
     * set to true, saves it and opens MainActivity; no loading view is passed to this call, unlike
     * the others here.
     */
    fun getUserData() {
        RetrofitCallBack.callRetrofit(
            RetrofitClient.service.getUserData(),
            this,
            null,
            object : RetrofitObject<ProfileDataBean> {
                override fun onSuccess(body: ProfileDataBean) {
                    val profileData = ProfileDataBean(
                        body.name,
                        body.lastName,
                        body.nationalCode,
                        body.gender,
                        body.birthDate,
                        body.email,
                        body.province,
                        body.city,
                        body.phoneNumber,
                        body.imageUrl,
                        true
                    )
                    ProfilePref.Builder(this@SignUpActivity).saveProfilePref(profileData)
                    val intent = Intent(this@SignUpActivity, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                }

                override fun onFailure(message: String) {
                    Toast.makeText(this@SignUpActivity, message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Field values are read once here, so the request and the saved profile use the text present
     * when the dialog was accepted.
     */
    private fun completeProfile() {
        val name = findViewById<CustomEditText>(R.id.nameInput).text.toString()
        val lastName = findViewById<CustomEditText>(R.id.lastName).text.toString()
        val nationalCode = findViewById<CustomEditText>(R.id.nationalCode).text.toString()
        val email = findViewById<CustomEditText>(R.id.email).text.toString()
        // This listener only affects later changes; the request below uses the value read from
        // checkedRadioButtonId right after it.
        findViewById<RadioGroup>(R.id.sexChoose).setOnCheckedChangeListener { _, checkedId ->
            isSelectedSex = true
            when (checkedId) {
                R.id.femaleSex -> sex = false

                R.id.maleSex -> sex = true
            }
        }
        // Take the choice already made before the listener was attached
        when (findViewById<RadioGroup>(R.id.sexChoose).checkedRadioButtonId) {
            R.id.femaleSex -> sex = false

            R.id.maleSex -> sex = true
        }

        // The loading view is handed to the call helper alongside the request.
        RetrofitCallBack.callRetrofit(
            RetrofitClient.service.completeProfile(
                ProfileBean(
                    name,
                    lastName,
                    nationalCode,
                    sex,
                    userBirthDate,
                    email,
                    provinceId,
                    cityId
                )
            ),
            this,
            findViewById(R.id.loading),
            object : RetrofitObject<ResponseBody> {
                override fun onSuccess(body: ResponseBody) {
                    // The province and city beans are rebuilt from the chosen ids and the text now
                    // on their labels, since only the ids were sent.
                    val provinceBean = ProvinceBean(
                        provinceId,
                        findViewById<CustomTextView_Medium>(R.id.province).text.toString()
                    )
                    val cityBean = CityBean(
                        cityId,
                        findViewById<CustomTextView_Medium>(R.id.city).text.toString(),
                        provinceId
                    )
                    // The phone number is taken from the phoneNo label and the image url is left
                    // as an empty string.
                    val profile = ProfileDataBean(
                        name,
                        lastName,
                        nationalCode,
                        sex,
                        userBirthDate,
                        email,
                        provinceBean,
                        cityBean,
                        findViewById<CustomTextView_Medium>(R.id.phoneNo).text.toString(),
                        "",
                        true
                    )
                    ProfilePref.Builder(this@SignUpActivity).saveProfilePref(profile)
                    val intent = Intent(this@SignUpActivity, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                }

                override fun onFailure(message: String) {
                    Toast.makeText(this@SignUpActivity, message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Back first closes an open panel, then steps back one page, and only on the first page runs
     * the two-press exit. Example: on page 0 the first press shows a toast and sets exit; a second
     * press within 2000 ms starts the home screen; after that the flag is false again.
     */
    override fun onBackPressed() {
        val viewFlipper = findViewById<ViewFlipper>(R.id.viewFlipper)
        val currentChild = viewFlipper.displayedChild
        // Set before the branch, so it applies on every press, including those that do not change
        // page.
        viewFlipper.setInAnimation(this, R.anim.grow_from_middle_x_axis)
        if (provinceSlideUp.isVisible) {
            provinceSlideUp.hide()
        } else if (citySlideUp.isVisible) {
            citySlideUp.hide()
        } else if (currentChild > 0) {
            viewFlipper.displayedChild = currentChild - 1
        } else if (exit) {
            // Starts the launcher's home screen instead of calling finish, so this activity is not
            // finished here.
            val homeIntent = Intent(Intent.ACTION_MAIN)
            homeIntent.addCategory(Intent.CATEGORY_HOME)
            homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(homeIntent)
        } else {
            exit = true
            Toast.makeText(
                this,
                "برای خروج دوباره بازگشت رو لمس کنید",
                Toast.LENGTH_SHORT
            )
                .show()
            Handler().postDelayed({ exit = false }, 2000)
        }
    }

    /**
     * Accept dismisses the dialog and then sends the profile; since the dialog is cancelable,
     * pressing back closes it without sending anything.
     */
    private fun confirmDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.confirm_dialog)
        dialog.setCancelable(true)
        // The transparent window background lets the confirm_dialog layout's own shape show.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.findViewById<CustomButton>(R.id.accept).setOnClickListener {
            dialog.dismiss()
            completeProfile()
        }
        dialog.show()
    }

    private fun chooseDate() {
        findViewById<CustomTextView_Medium>(R.id.chooseDate).setOnClickListener(
            ChooseDateClickListener(this)
        )
    }

    /**
     * The list is emptied before the request so old rows vanish while it loads; onSuccess clears
     * again before adding in case rows were added meanwhile.
     */
    private fun getProvinces() {
        provinceItems.clear()
        provinceAdapter.notifyDataSetChanged()
        RetrofitCallBack.callRetrofit(
            RetrofitClient.service.getProvinces(),
            this,
            findViewById(R.id.loading),
            object : RetrofitObject<List<ProvinceBean>> {
                override fun onSuccess(body: List<ProvinceBean>) {
                    provinceItems.clear()
                    provinceItems.addAll(body)
                    provinceAdapter.notifyDataSetChanged()
                }

                override fun onFailure(message: String) {
                    Toast.makeText(this@SignUpActivity, message, Toast.LENGTH_SHORT).show()
                }

            })
    }

    private fun getCities() {
        cityItems.clear()
        cityAdapter.notifyDataSetChanged()
        // Captures the province this request is for. Example: picking province 5 and then 8 starts
        // two requests; if the answer for 5 arrives after provinceId became 8, it is dropped.
        val asked = provinceId
        RetrofitCallBack.callRetrofit(
            RetrofitClient.service.getCities(provinceId),
            this,
            findViewById(R.id.loading),
            object : RetrofitObject<List<CityBean>> {
                override fun onSuccess(body: List<CityBean>) {
                    // Only the answer for the province now chosen fills the list, once.
                    if (asked != provinceId) return
                    cityItems.clear()
                    cityItems.addAll(body)
                    cityAdapter.notifyDataSetChanged()
                }

                override fun onFailure(message: String) {
                    Toast.makeText(this@SignUpActivity, message, Toast.LENGTH_SHORT).show()
                }

            })
    }

    /**
     * The panel starts hidden at the bottom; each time it becomes visible with an empty list it
     * asks for provinces again, so a failed load is retried when the panel is reopened.
     */
    private fun initProvinceSlideUp() {
        provinceSlideUp = SlideUpBuilder(findViewById<CardView>(R.id.provinceLayout))
            .withListeners(object : SlideUp.Listener.Events {
                override fun onVisibilityChanged(visibility: Int) {
                    if (visibility == View.VISIBLE && provinceItems.size == 0) {
                        getProvinces()
                    }
                }

                override fun onSlide(percent: Float) {

                }
            })
            .withStartGravity(Gravity.BOTTOM)
            .withLoggingEnabled(true)
            .withStartState(SlideUp.State.HIDDEN)
            .build()

        // The down arrow only hides the panel; it does not change provinceId.
        this.findViewById<ImageView>(R.id.imgDownProvince).setOnClickListener {
            provinceSlideUp.hide()
            lastPageShow = "selectProvince"
        }
    }

    private fun initCitySlideUp() {
        citySlideUp = SlideUpBuilder(findViewById<CardView>(R.id.cityLayout))
            .withListeners(object : SlideUp.Listener.Events {
                override fun onVisibilityChanged(visibility: Int) {
                    // provinceSelected already requests cities, so this fetch runs only when the
                    // list is still empty on opening, such as after a failed load.
                    if (visibility == View.VISIBLE && cityItems.size == 0) {
                        getCities()
                    }
                }

                override fun onSlide(percent: Float) {

                }
            })
            .withStartGravity(Gravity.BOTTOM)
            .withLoggingEnabled(true)
            .withStartState(SlideUp.State.HIDDEN)
            .build()

        this.findViewById<ImageView>(R.id.imgDownCity).setOnClickListener {
            citySlideUp.hide()
            lastPageShow = "selectCity"
        }
    }

    /**
     * The adapter is given provinceItems itself, which getProvinces fills in place.
     */
    private fun initProvinceAdapter() {
        provinceAdapter = ProvinceAdapter(this, provinceItems)
        findViewById<RecyclerView>(R.id.provinceRecycler).adapter = provinceAdapter
        findViewById<RecyclerView>(R.id.provinceRecycler).layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
    }

    private fun initCityAdapter() {
        cityAdapter = CityAdapter(this, cityItems)
        findViewById<RecyclerView>(R.id.cityRecycler).adapter = cityAdapter
        findViewById<RecyclerView>(R.id.cityRecycler).layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
    }

    /**
     * Called on the main thread for each ProvinceBean posted to the default bus. provinceId is set
     * before getCities so the request and its guard use the new province, and the city choice and
     * label are reset because they belonged to the old one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun provinceSelected(provinceBean: ProvinceBean) {
        findViewById<CustomTextView_Medium>(R.id.province).text = provinceBean.title
        findViewById<CustomTextView_Medium>(R.id.province).setTextColor(
            resources.getColor(R.color.Gray_1)
        )
        provinceId = provinceBean.id
        provinceSlideUp.hide()
        cityId = 0
        findViewById<CustomTextView_Medium>(R.id.city).text = "انتخاب شهر"
        findViewById<CustomTextView_Medium>(R.id.city).setTextColor(resources.getColor(R.color.Gray_6))
        getCities()
    }

    /**
     * Called on the main thread for each CityBean posted to the default bus; stores the id that
     * submitInfo and completeProfile require and closes the city panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun citySelected(cityBean: CityBean) {
        findViewById<CustomTextView_Medium>(R.id.city).text = cityBean.title
        findViewById<CustomTextView_Medium>(R.id.city).setTextColor(
            resources.getColor(R.color.Gray_1)
        )
        cityId = cityBean.id
        citySlideUp.hide()
    }

    override fun onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
        // Unregistering before super.onDestroy stops the bus from delivering events to this
        // activity after it is destroyed.
        super.onDestroy()
    }
}
