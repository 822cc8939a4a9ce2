/*
 * Shows the splash screen, logs a splash event, switches the locale to English and routes the user
 * after two seconds. A stored token with an active profile reloads the profile and opens
 * MainActivity. A token with an inactive profile opens SignUpActivity with state "before", and no
 * token opens it with state "new". One Handler holds the pending route so onDestroy can cancel it,
 * and the Lottie animation pauses on stop and resumes on restart.
 */
package com.belviro.ebt.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.belviro.ebt.R
import com.belviro.ebt.api.RetrofitCallBack
import com.belviro.ebt.api.RetrofitClient
import com.belviro.ebt.api.RetrofitObject
import com.belviro.ebt.ebt_databases.ProfilePref
import com.belviro.ebt.ebt_databases.UserPref
import com.belviro.ebt.entities.ProfileDataBean
import com.belviro.ebt.utils.Constants
import ir.metrix.sdk.Metrix
import java.util.Locale

class SplashActivity : AppCompatActivity() {
    /**
     * Holds the single delayed routing runnable posted by start.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)

        Metrix.getInstance()
            .newEvent(Constants.ANALYTICS_SPLASH)

        changeLanguage()

        start()


    }

    private fun changeLanguage() {
        val myLocale = Locale("en")
        // Locale.setDefault changes the default locale for the whole process, not just this
        // screen.
        Locale.setDefault(myLocale)
        val config = Configuration()
        config.locale = myLocale
        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
    }


    private fun start() {

        // The no-argument Handler uses this thread's looper, the main one where the activity is
        // made, so routing runs on the UI thread.
        handler.postDelayed({
            // An empty stored token means there is no saved login, which gives the "new" branch.
            if (UserPref.Builder(this).userPref.access_token != "") {
                if (ProfilePref.Builder(this).profilePref.isActive) {
                    // The stored token goes into Constants first, so the profile request that
                    // follows is made with it.
                    Constants.ACCESS_TOKEN = UserPref.Builder(this).userPref.access_token
                    getUserData()
                } else {
                    val intent = Intent(this, SignUpActivity::class.java)
                    intent.putExtra("state", "before")
                    startActivity(intent)
                    // finish removes the splash from the back stack, so Back from the next screen
                    // does not return to it.
                    finish()
                }
            } else {
                val intent = Intent(this, SignUpActivity::class.java)
                intent.putExtra("state", "new")
                startActivity(intent)
                finish()
            }

        }, 2000)
    }

    /**
     * Passes null as the loading view, so no progress indicator is shown. On failure it only shows
     * a toast and the user stays on the splash screen.
     */
    private fun getUserData() {
        RetrofitCallBack.callRetrofit(
            RetrofitClient.service.getUserData(),
            this,
            null,
            object : RetrofitObject<ProfileDataBean> {
                override fun onSuccess(body: ProfileDataBean) {
                    // A new bean copies every field of the response but always passes true as the
                    // final argument before it is saved.
                    val data = ProfileDataBean(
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
                    ProfilePref.Builder(this@SplashActivity).saveProfilePref(data)
                    val intent = Intent(this@SplashActivity, MainActivity::class.java)
                    startActivity(intent)
                    finish()

                }

                override fun onFailure(message: String) {
                    Toast.makeText(this@SplashActivity, message, Toast.LENGTH_SHORT).show()

                }
            })
    }


    /**
     * The animation is paused while the screen is not visible.
     */
    override fun onStop() {
        super.onStop()
        findViewById<LottieAnimationView>(R.id.animation_view).pauseAnimation()
    }

    /**
     * Resumes the animation when the screen shows again.
     */
    override fun onRestart() {
        super.onRestart()
        findViewById<LottieAnimationView>(R.id.animation_view).resumeAnimation()
    }

    /**
     * A splash left before the delay ends opens no next screen.
     */
    override fun onDestroy() {
        // Passing null drops every pending post on this handler, which here is the routing
        // runnable.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
