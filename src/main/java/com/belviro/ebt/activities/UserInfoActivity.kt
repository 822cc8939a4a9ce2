/*
 * Shows the signed-in user's stored profile and lets them edit and resend it. A ViewFlipper
 * switches between the summary and the edit form, and two bottom SlideUp panels hold RecyclerViews
 * for picking a province and then a city. The picks come back as ProvinceBean and CityBean events
 * on the default EventBus, handled by provinceSelected and citySelected. provinceId and cityId are
 * shared by fillData, those handlers, getCities and editProfile. Accepting the confirm dialog
 * uploads a pending cropped image first if there is one, then sends the profile fields, then
 * reloads the user data, saves it to ProfilePref and posts it on EventBus.
 */
package com.belviro.ebt.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mancj.slideup.SlideUp
import com.mancj.slideup.SlideUpBuilder
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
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
import com.belviro.ebt.entities.ImageBody
import com.belviro.ebt.entities.ProfileBean
import com.belviro.ebt.entities.ProfileDataBean
import com.belviro.ebt.entities.ProvinceBean

import java.io.ByteArrayOutputStream
import java.util.regex.Pattern

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserInfoActivity : AppCompatActivity() {
    /**
     * Read from ProfilePref on first access, which is fillData during onCreate. Kotlin's lazy
     * caches that value, so later reads in this instance still see it after getUserData saves a
     * newer profile.
     */
    private val profileBean: ProfileDataBean by lazy {
        ProfilePref.Builder(this@UserInfoActivity).getProfilePref()
    }
    private var exit = false
    /**
     * Public fields that code outside the class can read or write; nothing in this class reads
     * them.
     */
    var choosedDay = 9
    var choosedMonth = 3
    var choosedYear = 1375
    /**
     * The date editProfile sends. In this class only fillData assigns it, always in year-month-day
     * form with a two-digit month and day.
     */
    var userBirthDate = ""
    /**
     * Built in onCreate before any click listener can call show(); onBackPressed and the event
     * handlers also use both panels, so they must exist before those run.
     */
    private  lateinit var provinceSlideUp :  SlideUp
    private  lateinit var citySlideUp :  SlideUp
    /**
     * These same list instances are handed to the adapters. They are only changed in place and
     * followed by notifyDataSetChanged; assigning a new list would cut the RecyclerViews off from
     * later updates.
     */
    private  var provinceItems : MutableList<ProvinceBean> = mutableListOf()
    private  var cityItems : MutableList<CityBean> = mutableListOf()
    private lateinit var provinceAdapter: ProvinceAdapter
    private lateinit var cityAdapter: CityAdapter
    /**
     * 0 means nothing chosen. The city click guard checks provinceId, and provinceSelected sets
     * cityId back to 0.
     */
    private var provinceId = 0
    private var cityId = 0
    /**
     * true maps to the man radio button and false to woman, both in editProfile and in fillData.
     */
    private var sex = true
    private var isSelectedSex = false
    /**
     * An empty string means no new picture. confirmDialog uses it to decide whether an upload must
     * come before the profile update.
     */
    private var encodedUserImage = ""
    /**
     * find() stops at the first character in any of the listed code-point ranges, so one such
     * character anywhere makes the result true. An empty string returns false.
     */
    private fun isRTL(s: String): Boolean {
        val arabicChars = Pattern.compile("[\u0600-\u06FF\u0750-\u077F\u0590-\u05FF\uFE70-\uFEFF]")
        val arabicMatcher = arabicChars.matcher(s)
        return arabicMatcher.find()
    }
    /**
     * initProvinceSlideUp and initCitySlideUp run before the adapters are created. This works
     * because both panels start hidden, and their visibility listeners, which use the adapters,
     * only fire after a click.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        val logOut = findViewById<Button>(R.id.exitAccount)
        logOut.setOnClickListener {
            logoutHandling()
        }
        chooseDateHandling()
        initProvinceSlideUp()
        initCitySlideUp()
        initProvinceAdapter()
        initCityAdapter()
        findViewById<CustomTextView_Medium>(R.id.province).setOnClickListener {
            provinceSlideUp.show()
        }
        findViewById<CustomTextView_Medium>(R.id.city).setOnClickListener {
            // The city list depends on the chosen province, so the panel stays closed while
            // provinceId is 0. After fillData or provinceSelected it is nonzero.
            if (provinceId != 0){
                citySlideUp.show()
            }else{
                Toast.makeText(this,"ابتدا استان خود را انتخاب کنید",Toast.LENGTH_SHORT).show()
            }
        }
        // Registers provinceSelected and citySelected. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this)
        findViewById<Button>(R.id.editAccount).setOnClickListener {
            // From the summary child this moves to the edit form. onBackPressed steps back down
            // the index.
            findViewById<ViewFlipper>(R.id.viewFlipper).showNext()
        }
        fillData()
        findViewById<CustomButton>(R.id.btnSendInfo).setOnClickListener {
            confirmDialog()
        }
        uploadImageHandling()
        // Only Persian letters are accepted in the name fields
        val nameFilter = InputFilter { source, start, end, dest, dstart, dend ->
            for (i in start until end) {
                // Each character of the inserted span is tested on its own. The first one outside
                // the allowed set discards the whole insertion by returning "" and puts the error
                // on the field. Example: pasting three allowed letters followed by a digit drops
                // all four. Returning null keeps the input as typed.
                val charStr = source[i].toString()
                if (!"^[\u0622\u0627\u0628\u067E\u062A-\u062C\u0686\u062D-\u0632\u0698\u0633-\u063A\u0641\u0642\u06A9\u06AF\u0644-\u0648\u06CC]+$".toRegex().matches(charStr)) {
                    findViewById<CustomEditText>(R.id.nameInput).error ="لطفا ابتدا صفحه کلید خود را روی حالت فارسی انتخاب کنید"
                    return@InputFilter ""
                }

            }
            null
        }
        findViewById<CustomEditText>(R.id.nameInput).filters = arrayOf(nameFilter)
        // Same check as nameFilter, but the error is shown on the lastName field.
        val lastNameFilter = InputFilter { source, start, end, dest, dstart, dend ->
            for (i in start until end) {
                val charStr = source[i].toString()
                if (!"^[\u0622\u0627\u0628\u067E\u062A-\u062C\u0686\u062D-\u0632\u0698\u0633-\u063A\u0641\u0642\u06A9\u06AF\u0644-\u0648\u06CC]+$".toRegex().matches(charStr)) {
                    findViewById<CustomEditText>(R.id.lastName).error ="لطفا ابتدا صفحه کلید خود را روی حالت فارسی انتخاب کنید"
                    return@InputFilter ""
                }

            }
            null
        }
        findViewById<CustomEditText>(R.id.lastName).filters = arrayOf(lastNameFilter)
    }
    /**
     * Both stored preferences are cleared before SignUpActivity starts with state "new". finish()
     * removes this screen, so Back does not return to the cleared profile.
     */
    private fun logoutHandling() {
        UserPref.Builder(this@UserInfoActivity).removeUserPref()
        ProfilePref.Builder(this@UserInfoActivity).removeProfilePref()
        val intent =  Intent(this@UserInfoActivity, SignUpActivity::class.java)
        intent.putExtra("state","new")
        startActivity(intent)
        finish()
    }

    /**
     * Reads every field as it is at the moment of the call, then sends one ProfileBean that also
     * carries userBirthDate, provinceId and cityId.
     */
    private fun editProfile() {
        val name = findViewById<CustomEditText>(R.id.nameInput).text.toString()
        val lastName = findViewById<CustomEditText>(R.id.lastName).text.toString()
        val nationalCode = findViewById<CustomEditText>(R.id.nationalCode).text.toString()
        val email = findViewById<CustomEditText>(R.id.email).text.toString()
        findViewById<RadioGroup>(R.id.sexChoose).setOnCheckedChangeListener { group, checkedId ->
            isSelectedSex = true
            when (checkedId) {
                R.id.man -> {
                    sex = true
                }
                R.id.woman -> {
                    sex = false
                }
            }
        }
        // The checked button is read directly, so sex matches the form now. If neither is checked,
        // the id is -1, no branch matches, and sex keeps the gender fillData copied from the
        // stored profile.
        when (findViewById<RadioGroup>(R.id.sexChoose).checkedRadioButtonId) {
            R.id.man -> sex = true
            R.id.woman -> sex = false
        }
        // On success, getUserData reloads the profile from the server, and that call saves it
        // locally and returns to the summary. On failure only a toast appears and the form stays
        // open.
        RetrofitCallBack.callRetrofit(RetrofitClient.service.completeProfile(ProfileBean(
            name,lastName,nationalCode,sex,userBirthDate,email,provinceId,cityId)) ,
            this@UserInfoActivity,findViewById(R.id.loading), object : RetrofitObject<ResponseBody> {
                override fun onSuccess(body: ResponseBody) {
                   getUserData()
                }

                override fun onFailure(message: String) {
                    Toast.makeText(this@UserInfoActivity, message, Toast.LENGTH_SHORT).show()
                }

            })
    }
    /**
     * Back closes the first of these that applies: the province panel, then the city panel, then
     * one step of the flipper, then the activity. Example: on the edit form (index 1) with no
     * panel open, Back shows index 0; at index 0 it leaves. The in-animation is set first so the
     * flipper step uses it.
     */
    override fun onBackPressed() {
        var currentIndex = findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild
        findViewById<ViewFlipper>(R.id.viewFlipper)
            .setInAnimation(
                this@UserInfoActivity, R.anim.grow_from_middle_x_axis
            )
        if (
            provinceSlideUp.isVisible
        ) {
            provinceSlideUp.hide()
        }else {
            if (
                citySlideUp.isVisible
            ){
                citySlideUp.hide()

            }else {
                if (currentIndex > 0) {
                    findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = --currentIndex
                } else {
                    super.onBackPressed()
                }
            }
        }
    }
    /**
     * Cancelable, so Back or a tap outside closes it without sending anything. The dialog is
     * dismissed as soon as accept is tapped, without waiting for the network calls it starts.
     */
    private fun confirmDialog() {
        val dialog = Dialog(this@UserInfoActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.confirm_dialog)
        dialog.setCancelable(true)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        dialog.findViewById<CustomButton>(R.id.accept).setOnClickListener {
            // A pending image goes first, and uploadUserImage calls editProfile only after the
            // upload succeeds. With no image, the fields are sent at once.
            if (encodedUserImage != ""){
                uploadUserImage(encodedUserImage)
            }else{
                editProfile()
            }
            dialog.dismiss()
        }
        dialog.show()
    }


    private fun chooseDateHandling() {
        // The listener instance receives this activity.
        val clickListener = UserInfoChooseDateListener(this@UserInfoActivity)
        findViewById<CustomTextView_Medium>(R.id.chooseDate).setOnClickListener(clickListener)
    }

    /**
     * Clearing and notifying first makes the panel show empty while the request is out. If the
     * request fails, the list stays empty, so the next time the panel is shown the visibility
     * listener requests it again.
     */
    private fun getProvinces() {
        provinceItems.clear()
        provinceAdapter.notifyDataSetChanged()
        RetrofitCallBack.callRetrofit(RetrofitClient.service.getProvinces() ,
            this@UserInfoActivity,findViewById(R.id.loading), object : RetrofitObject<List<ProvinceBean>> {
                override fun onSuccess(body: List<ProvinceBean>) {
                    provinceItems.clear()
                    provinceItems.addAll(body)
                    provinceAdapter.notifyDataSetChanged()
                }
                override fun onFailure(message: String) {
                    Toast.makeText(this@UserInfoActivity, message, Toast.LENGTH_SHORT).show()
                }
            })
    }
    private fun getCities() {
        cityItems.clear()
        cityAdapter.notifyDataSetChanged()
        // Captures the province this request is for. Example: the user picks province 5 and then
        // 7; when the answer for 5 arrives, asked is 5 and provinceId is 7, so that answer is
        // dropped.
        val asked = provinceId
        RetrofitCallBack.callRetrofit(RetrofitClient.service.getCities(provinceId) ,
            this@UserInfoActivity,findViewById(R.id.loading), object : RetrofitObject<List<CityBean>> {
                override fun onSuccess(body: List<CityBean>) {
                    // Only the answer for the province now chosen fills the list, once.
                    if (asked != provinceId) return
                    cityItems.clear()
                    cityItems.addAll(body)
                    cityAdapter.notifyDataSetChanged()
                }
                override fun onFailure(message: String) {
                    Toast.makeText(this@UserInfoActivity, message, Toast.LENGTH_SHORT).show()
                }
            })
    }
    /**
     * The panel starts hidden at the bottom. The down arrow and onBackPressed are the ways to hide
     * it, besides provinceSelected.
     */
    private fun initProvinceSlideUp() {
        provinceSlideUp = SlideUpBuilder(findViewById<CardView>(R.id.provinceLayout))
            .withListeners(object : SlideUp.Listener.Events {
                override fun onSlide(percent: Float) {

                }

                override fun onVisibilityChanged(visibility: Int) {
                    // Provinces are loaded lazily the first time the panel is shown
                    if (visibility == View.VISIBLE) {
                        if (provinceItems.size == 0) {
                            getProvinces()
                        }
                    }
                }
            })
            .withStartGravity(Gravity.BOTTOM)
            .withLoggingEnabled(true)
            .withStartState(SlideUp.State.HIDDEN)
            .build()
        findViewById<ImageView>(R.id.imgDownProvince).setOnClickListener {
            provinceSlideUp.hide()
        }
    }
    private fun initCitySlideUp() {
        citySlideUp= SlideUpBuilder(findViewById<CardView>(R.id.cityLayout))
            .withListeners(object : SlideUp.Listener.Events {
                override fun onSlide(percent: Float) {

                }

                // provinceSelected already fetches cities, so this covers a list that is still
                // empty. For example, after fillData restored a province from the profile, no
                // cities have been fetched yet.
                override fun onVisibilityChanged(visibility: Int) {
                    if (visibility == View.VISIBLE) {
                        if (cityItems.size == 0) {
                            getCities()
                        }
                    }
                }
            })
            .withStartGravity(Gravity.BOTTOM)
            .withLoggingEnabled(true)
            .withStartState(SlideUp.State.HIDDEN)
            .build()
        findViewById<ImageView>(R.id.imgDownCity).setOnClickListener {
            citySlideUp.hide()
        }
    }

    /**
     * A vertical, non-reversed list over the shared provinceItems. initCityAdapter does the same
     * for cityItems.
     */
    private fun initProvinceAdapter() {
        provinceAdapter = ProvinceAdapter(this@UserInfoActivity , provinceItems)
        val provinceRecycler = findViewById<RecyclerView>(R.id.provinceRecycler)
        provinceRecycler.adapter = provinceAdapter
        val linearLayoutManager = LinearLayoutManager(this@UserInfoActivity, RecyclerView.VERTICAL, false)
        provinceRecycler.layoutManager = linearLayoutManager
    }
    private fun initCityAdapter() {
        cityAdapter = CityAdapter(this@UserInfoActivity , cityItems)
        val cityRecycler = findViewById<RecyclerView>(R.id.cityRecycler)
        cityRecycler.adapter = cityAdapter
        val linearLayoutManager = LinearLayoutManager(this@UserInfoActivity, RecyclerView.VERTICAL, false)
        cityRecycler.layoutManager = linearLayoutManager
    }

    /**
     * Delivered on the main thread for any ProvinceBean posted to the default EventBus. The old
     * city belongs to the previous province, so it is reset to 0 and its label goes back to the
     * placeholder in Gray_6; chosen values use Gray_1. provinceId is set before getCities so the
     * request and its guard use the new id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun provinceSelected(provinceBean: ProvinceBean) {
        findViewById<CustomTextView_Medium>(R.id.province).text = provinceBean.title
        findViewById<CustomTextView_Medium>(R.id.province).setTextColor(resources.getColor(R.color.Gray_1))
        provinceId = provinceBean.id
        provinceSlideUp.hide()
        cityId = 0
        findViewById<CustomTextView_Medium>(R.id.city).text = "انتخاب شهر"
        findViewById<CustomTextView_Medium>(R.id.city).setTextColor(resources.getColor(R.color.Gray_6))
        getCities()
    }

    /**
     * Runs on the main thread for any CityBean posted to the default EventBus. It records the id
     * editProfile will send and closes the panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun citySelected(cityBean: CityBean) {
        findViewById<CustomTextView_Medium>(R.id.city).text = cityBean.title
        findViewById<CustomTextView_Medium>(R.id.city).setTextColor(resources.getColor(R.color.Gray_1))
        cityId = cityBean.id
        citySlideUp.hide()
    }


    /**
     * The stored date may use "/" or "-"; both are rewritten with "-". Month and day below 10 get
     * a leading zero, and the year part is kept as stored. Example: "1370/7/4" becomes
     * "1370-07-04", and "1370-12-25" stays "1370-12-25". parseInt of "03" gives 3, which comes out
     * as "03" again. The code expects three numeric parts.
     */
    private fun fillData() {
        // Birth date is normalized to year-month-day with zero-padded month and day
        if (profileBean.birthDate.contains("/")){
            val birthDate = profileBean.birthDate.split("/")
            userBirthDate =
                (birthDate[0]+ "-"
                +if (Integer.parseInt(birthDate[1]) < 10){
                    "0" + Integer.parseInt(birthDate[1])
                }else{
                    birthDate[1]
                }+"-"
                +if (Integer.parseInt(birthDate[2]) < 10){
                    "0" + Integer.parseInt(birthDate[2])
                }else{
                    birthDate[2]
                })

        }else{
            val birthDate = profileBean.birthDate.split("-")
            userBirthDate =
                (birthDate[0]+ "-"
                        +if (Integer.parseInt(birthDate[1]) < 10){
                    "0" + Integer.parseInt(birthDate[1])
                }else{
                    birthDate[1]
                }+"-"
                        +
                        if (Integer.parseInt(birthDate[2]) < 10){
                    "0" + Integer.parseInt(birthDate[2])
                }else{
                    birthDate[2]
                })
        }
        findViewById<CustomTextView_Medium>(R.id.chooseDate).text = userBirthDate
        findViewById<TextView>(R.id.userName).text = profileBean.name +" "+profileBean.lastName
        findViewById<TextView>(R.id.userPhoneNo).text = profileBean.phoneNumber
        // Both avatar views load the same stored image path behind a fixed host prefix, showing
        // the icon placeholder while loading.
        Picasso.get().load("https://app.example"+profileBean.imageUrl).placeholder(R.drawable.icon).into(findViewById<ImageView>(R.id.imgUser))
        Picasso.get().load("https://app.example"+profileBean.imageUrl).placeholder(R.drawable.icon).into(findViewById<ImageView>(R.id.userImage))

        findViewById<CustomTextView_Medium>(R.id.phoneNo).text = profileBean.phoneNumber
        // Seeds sex from the stored gender, so editProfile still has a value when neither radio
        // button is checked.
        sex = profileBean.gender
        findViewById<CustomEditText>(R.id.nameInput).setText(profileBean.name)
        findViewById<CustomEditText>(R.id.lastName).setText(profileBean.lastName)
        findViewById<CustomEditText>(R.id.nationalCode).setText(profileBean.nationalCode)
        if (profileBean.gender){
            findViewById<RadioButton>(R.id.man).isChecked = true
        }else{
            findViewById<RadioButton>(R.id.woman).isChecked = true
        }
        findViewById<CustomEditText>(R.id.email).setText(profileBean.email)
        // The stored profile must hold both a province and a city. Copying their ids lets an
        // unchanged form send the same ids again and lets the city panel open.
        findViewById<CustomTextView_Medium>(R.id.province).text = profileBean.province!!.title
        findViewById<CustomTextView_Medium>(R.id.city).text = profileBean.city!!.title
        provinceId = profileBean.province!!.id
        cityId = profileBean.city!!.id
        findViewById<CustomTextView_Medium>(R.id.province).setTextColor(resources.getColor(R.color.Gray_1))
        findViewById<CustomTextView_Medium>(R.id.city).setTextColor(resources.getColor(R.color.Gray_1))
    }


    /**
     * Passes null instead of the loading view. On success the response is copied into a new
     * ProfileDataBean whose last argument is true, and saved over the stored profile. The flipper
     * then goes back to the summary, the name label is refreshed, and the response is posted on
     * the default EventBus for any ProfileDataBean subscriber.
     */
    private fun getUserData() {
        RetrofitCallBack.callRetrofit(RetrofitClient.service.getUserData(),
            this@UserInfoActivity,
            null,
            object : RetrofitObject<ProfileDataBean> {
                override fun onSuccess(body: ProfileDataBean) {
                    val profileBean = ProfileDataBean(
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
                    ProfilePref.Builder(this@UserInfoActivity).saveProfilePref(
                        profileBean
                    )
                    Toast.makeText(this@UserInfoActivity,"ویرایش با موفقیت انجام شد",Toast.LENGTH_SHORT).show()
                    findViewById<ViewFlipper>(R.id.viewFlipper).showPrevious()
                    findViewById<TextView>(R.id.userName).text = body.name +" "+body.lastName
                    EventBus.getDefault().post(body)
                }

                override fun onFailure(message: String) {
                    Toast.makeText(this@UserInfoActivity, message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun uploadImageHandling() {
        findViewById<ImageView>(R.id.imgUser).setOnClickListener {
            // Opens the cropper with a fixed aspect ratio and a requested 800 by 800 size. Its
            // result returns through onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                .setAllowFlipping(false)
                .setFixAspectRatio( true)
                .setActivityTitle("انتخاب عکس")
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setCropMenuCropButtonTitle(" تایید")
                .setRequestedSize(800, 800)
                .start(this)
        }
    }


    /**
     * Only results of the crop request are handled. On RESULT_OK both image views show the cropped
     * file at once, before anything is uploaded. On the crop error code a toast shows the message.
     * Any other result, such as a cancel, leaves encodedUserImage as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val imageUri = result.uri
                Picasso.get().load(imageUri).placeholder(R.drawable.icon).into(findViewById<ImageView>(R.id.imgUser))
                Picasso.get().load(imageUri).placeholder(R.drawable.icon).into(findViewById<ImageView>(R.id.userImage))
                // The cropped image is kept as a Base64 JPEG until the profile is sent
                val bitmap = BitmapFactory.decodeFile(imageUri.path!!)
                val baos = ByteArrayOutputStream()
                // JPEG at quality 80 of 100. Base64.DEFAULT does not use NO_WRAP, so the encoded
                // string contains line breaks.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
                encodedUserImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
                Toast.makeText(this, error?.message, Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * The profile fields are sent only after the image upload succeeds. On failure nothing else is
     * sent and encodedUserImage stays set, so the next confirm tries the upload again.
     */
    private fun uploadUserImage(image :String ){
        RetrofitCallBack.callRetrofit(RetrofitClient.service.uploadImage(ImageBody(image)) ,
            this@UserInfoActivity,findViewById(R.id.loading), object : RetrofitObject<ResponseBody> {
                override fun onSuccess(body: ResponseBody) {
                    editProfile()
                }
                override fun onFailure(message: String) {
                    Toast.makeText(this@UserInfoActivity, message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    override fun onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
