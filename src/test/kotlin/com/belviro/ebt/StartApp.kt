package com.belviro.ebt

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belviro.ebt.activities.SplashActivity
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app in its host, as the launcher does, against the shop server named by the system
 * property ebt.api.base, and prints the screen it reaches (see README). Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.belviro.ebt.com.squareup.picasso")
        val app = Host.app
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        Host.idle(2500)
        val next = shadowOf(splash).nextStartedActivity
        val screen: Activity = if (next == null) splash else Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        Host.idle(2000)
        println("Screen reached: ${screen.javaClass.simpleName} ${next?.extras ?: ""}")
        println(texts(screen.window.decorView).joinToString(" | "))
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
