package com.belviro.ebt

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belviro.ebt.ebt_databases.ProfilePref
import com.belviro.ebt.ebt_databases.UserPref
import com.belviro.ebt.entities.ProfileDataBean
import com.belviro.ebt.entities.UserLoginData
import com.belviro.ebt.utils.Constants
import com.google.gson.Gson
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowEnvironment
import shopserver.ShopServer
import java.time.Duration

/**
 * What the host does for the app under Robolectric: the stand-in shop server on this machine with
 * the app pointed at it, the providers the manifest declares, and time passing on the main thread.
 */
object Host {
    val server: ShopServer by lazy {
        ShopServer().start().also { System.setProperty("ebt.api.base", "http://127.0.0.1:${it.port}/Api/") }
    }

    val app: App get() = RuntimeEnvironment.getApplication() as App

    /** Starts an activity as the system would. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(type, intent).setup().get()

    /** Called first in each test: the server is up and the app starts signed out. */
    fun start() {
        downloads = downloadManager.requestCount.toLong()
        server.port
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.belviro.ebt.com.squareup.picasso")
        // As on a device, an app that targets SDK 28 has the legacy view of external storage.
        ShadowEnvironment.setIsExternalStorageLegacy(true)
        UserPref.Builder(app).removeUserPref()
        ProfilePref.Builder(app).removeProfilePref()
    }

    fun idle(millis: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lets the main thread run, while the server answers, until [done] holds. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
            idle()
        }
    }

    /** The activity that [from] started, started as the system would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        var intent: Intent? = null
        waitFor("${type.simpleName} to start") {
            intent = shadowOf(from).peekNextStartedActivity()
            intent?.component?.className == type.name
        }
        shadowOf(from).nextStartedActivity
        return launch(type, intent)
    }

    val downloadManager get() = shadowOf(app.getSystemService(DownloadManager::class.java))
    /** The id the next download gets. */
    private var downloads = 0L

    /** Waits for the app's next download and returns its request. */
    fun nextDownload(): ShadowDownloadManager.ShadowRequest {
        waitFor("a download") { downloadManager.getRequest(downloads) != null }
        return shadowOf(downloadManager.getRequest(downloads++))
    }

    /** The download manager finishes the app's next download, as [status] says. */
    fun finishDownload(status: Int = DownloadManager.STATUS_SUCCESSFUL, request: ShadowDownloadManager.ShadowRequest = nextDownload()) {
        val id = request.id
        request.status = status
        ended(id)
    }

    /** The user cancels the app's next download from its notification: its row goes, and the manager says it ended. */
    fun cancelDownload() {
        val id = nextDownload().id
        app.getSystemService(DownloadManager::class.java).remove(id)
        ended(id)
    }

    /** The download manager tells the app that download [id] has ended. */
    private fun ended(id: Long) =
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))

    /** Item [position] of a list, laid out as on screen. */
    fun RecyclerView.item(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).map { item(it).findViewById<TextView>(id).text.toString() }

    /** Signs [phone] up on the server with a complete profile (its birth date as sign-up sends it), and stores its login and profile as the app does. */
    fun signIn(phone: String): String {
        call("UserApis/Register?cellPhone=$phone", body = "")
        val login = call("UserApis/Login", body = "userName=$phone&password=${server.codes[phone]}")
        val token = Regex("\"access_token\":\"([^\"]+)\"").find(login)!!.groupValues[1]
        call("UserApis/InsertProfile", token, """{"Name":"مینا","LastName":"کاظمی","NationalCode":"0012345678","Gender":false,
            "BirthDate":"1370-05-09","Email":"m@example.com","Province":2,"City":21}""")
        UserPref.Builder(app).saveUserPref(UserLoginData(token, "bearer", "86399", true))
        Constants.ACCESS_TOKEN = token
        val info = call("UserApis/GetInfo", token)
        ProfilePref.Builder(app).saveProfilePref(Gson().fromJson(info, ProfileDataBean::class.java).copy(isActive = true))
        return token
    }

    /** Calls the shop server as the app would: a GET, or a POST of [body]. */
    fun call(path: String, token: String = "", body: String? = null): String =
        (java.net.URL("http://127.0.0.1:${server.port}/Api/$path").openConnection() as java.net.HttpURLConnection).run {
            setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                requestMethod = "POST"
                doOutput = true
                outputStream.use { it.write(body.toByteArray()) }
            }
            inputStream.reader().readText()
        }
}

/**
 * The host's download manager as on a device of the app's target SDK (28), where a public download
 * may go to any folder of external storage, as the app's .EBT folder; Robolectric allows only the
 * standard ones.
 */
@Implements(DownloadManager.Request::class)
class LegacyDownloadRequest : ShadowDownloadManager.ShadowRequest() {
    @RealObject
    private lateinit var request: DownloadManager.Request

    @Implementation
    override fun setDestinationInExternalPublicDir(dirType: String, subPath: String): DownloadManager.Request {
        setDestinationFromBase(Environment.getExternalStoragePublicDirectory(dirType), subPath)
        return request
    }
}
