/*
 * Runs the app's main screen: a bottom navigation bar that switches among three tab fragments, and
 * a right-edge drawer whose header shows the stored profile and whose items push further screens
 * into the same frame_layout container. onCreate wires up the bar, the drawer icon and the drawer
 * items, then registers with EventBus so that userImageChanged can refresh the header when a
 * ProfileDataBean is posted; onDestroy unregisters. Tab switches replace the container without a
 * back-stack entry, while drawer screens are added to the back stack so Back returns to the
 * previous screen. Logging out clears the stored user and profile data and hands over to
 * SignUpActivity.
 */
package com.belviro.ebt.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import com.belviro.ebt.R
import com.belviro.ebt.ebt_databases.ProfilePref
import com.belviro.ebt.ebt_databases.UserPref
import com.belviro.ebt.entities.ProfileDataBean
import com.belviro.ebt.fragments.AboutUsFragment
import com.belviro.ebt.fragments.AppsFragment
import com.belviro.ebt.fragments.BookFragment
import com.belviro.ebt.fragments.ConditionFragment
import com.belviro.ebt.fragments.ContactUsFragment
import com.belviro.ebt.fragments.GameFragment
import com.belviro.ebt.fragments.HistoryFragment
import com.belviro.ebt.fragments.PrivacyAndPolicyFragment
import com.belviro.ebt.fragments.PrizeFragment
import com.belviro.ebt.fragments.RawFragment
import com.belviro.ebt.utils.Constants
import ir.metrix.sdk.Metrix
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initNavigationBottom()
        openDrawer()
        drawerItemsHandling()
        // Runs every time this activity is created.
        Metrix.getInstance().newEvent(Constants.ANALYTICS_INSTALL_APP)
        EventBus.getDefault().register(this)
        // Copies the access token saved in UserPref into the static Constants.ACCESS_TOKEN field
        // each time the activity is created.
        Constants.ACCESS_TOKEN = UserPref.Builder(this).userPref.access_token
        // The question button opens the same ConditionFragment as the drawer's condition item,
        // with the same animated, back-stacked transaction.
        question.setOnClickListener {
            val conditionFragment = ConditionFragment()
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.activity_fade_in,
                    R.anim.activity_fade_out,
                    R.anim.activity_fade_in,
                    R.anim.activity_fade_out
                )
                .replace(R.id.frame_layout, conditionFragment)
                .addToBackStack(null)
                .commit()
            closeDrawer()
        }
    }

    /**
     * Builds the three tab fragments once, so every later selection reuses the same instance
     * instead of creating a new one.
     */
    private fun initNavigationBottom() {
        val gameFragment = GameFragment()
        val bookFragment = BookFragment()
        val appsFragment = AppsFragment()
        // A null tint list leaves the menu icons in their own drawable colours rather than tinting
        // them.
        navigation.itemIconTintList = null
        navigation.setOnNavigationItemSelectedListener {

            var fragment: Fragment? = null

            // Only these three ids are handled; any other id leaves fragment null, and the !!
            // below would then throw.
            when (it.itemId) {
                R.id.game -> {
                    fragment = gameFragment
                    txtToolbar.text = "بازی"
                }

                R.id.book -> {
                    fragment = bookFragment
                    txtToolbar.text = "کتاب"
                }

                R.id.apps -> {
                    fragment = appsFragment
                    txtToolbar.text = "برنامه ها"
                }

            }

            // There is no addToBackStack here, so tab switches add no Back entries.
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frame_layout, fragment!!)
            transaction.commit()

            // Returning true marks the tapped item as selected in the bar.
            true
        }

        // Setting the id runs the listener set above, which places the game fragment, so this line
        // must come after setOnNavigationItemSelectedListener.
        navigation.selectedItemId = R.id.game
        txtToolbar.text = "بازی"

    }

    /**
     * The drawer opens from the right edge; closeDrawer and onBackPressed use the same
     * Gravity.RIGHT, so all three must change together.
     */
    private fun openDrawer() {
        drawerIcon.setOnClickListener {
            drawer.openDrawer(Gravity.RIGHT)
        }
    }

    private fun drawerItemsHandling() {

        // Profile values are read once here; later changes reach the header only through
        // userImageChanged.
        val profilePref = ProfilePref.Builder(this@MainActivity).profilePref

        // The stored imageUrl is appended as a path to the host prefix, and the icon drawable is
        // shown while the image loads.
        Picasso.get()
            .load("https://app-host.example${profilePref.imageUrl}")
            .placeholder(R.drawable.icon)
            .into(userImage)

        txtPhoneNo.text = profilePref.phoneNumber
        txtName.text = "${profilePref.name} ${profilePref.lastName}"

        userInfo.setOnClickListener {

            // Profile details open in a separate activity, not as a fragment on this back stack.
            val intent = Intent(this@MainActivity, UserInfoActivity::class.java)
            startActivity(intent)

            closeDrawer()

        }

        raw.setOnClickListener {

            // Each click creates a new fragment and replaces the container with fade animations
            // for enter, exit and their pop reversal; addToBackStack lets Back restore the
            // previous screen, and the drawer is closed afterwards.
            val rawFragment = RawFragment()

            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.activity_fade_in,
                    R.anim.activity_fade_out,
                    R.anim.activity_fade_in,
                    R.anim.activity_fade_out
                )
                .replace(R.id.frame_layout, rawFragment)
                .addToBackStack(null)
                .commit()

            closeDrawer()

        }

        // Uses the same animated, back-stacked pattern as the raw item.
        condition.setOnClickListener {

            val conditionFragment = ConditionFragment()

            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.activity_fade_in,
                    R.anim.activity_fade_out,
                    R.anim.activity_fade_in,
                    R.anim.activity_fade_out
                )
                .replace(R.id.frame_layout, conditionFragment)
                .addToBackStack(null)
                .commit()

            closeDrawer()

        }

        privacy.setOnClickListener {

            val privacyAndPolicyFragment = PrivacyAndPolicyFragment()

            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.activity_fade_in,
                    R.anim.activity_fade_out,
                    R.anim.activity_fade_in,
                    R.anim.activity_fade_out
                )
                .replace(R.id.frame_layout, privacyAndPolicyFragment)
                .addToBackStack(null)
                .commit()

            closeDrawer()

        }

        aboutUs.setOnClickListener {

            val aboutUsFragment = AboutUsFragment()

            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.activity_fade_in,
                    R.anim.activity_fade_out,
                    R.anim.activity_fade_in,
                    R.anim.activity_fade_out
                )
                .replace(R.id.frame_layout, aboutUsFragment)
                .addToBackStack(null)
                .commit()

            closeDrawer()

        }

        // Uses the same pattern again; each drawer item differs only in the fragment class it
        // shows.
        callUs.setOnClickListener {

            val contactUsFragment = ContactUsFragment()

            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.activity_fade_in,
                    R.anim.activity_fade_out,
                    R.anim.activity_fade_in,
                    R.anim.activity_fade_out
                )
                .replace(R.id.frame_layout, contactUsFragment)
                .addToBackStack(null)
                .commit()

            closeDrawer()

        }

        prize.setOnClickListener {

            val prizeFragment = PrizeFragment()
            // PrizeFragment receives its id through its arguments bundle, and this item always
            // passes 1.
            val bundle = Bundle()
            bundle.putInt("id", 1)

            prizeFragment.arguments = bundle

            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.activity_fade_in,
                    R.anim.activity_fade_out,
                    R.anim.activity_fade_in,
                    R.anim.activity_fade_out
                )
                .replace(R.id.frame_layout, prizeFragment)
                .addToBackStack(null)
                .commit()

            closeDrawer()

        }

        // Opens the licence page outside the app with ACTION_VIEW; unlike the other items, it does
        // not close the drawer.
        appPermissions.setOnClickListener {
            val intent =
                Intent(Intent.ACTION_VIEW, Uri.parse("https://app-host.example/Content/Licence"))
            startActivity(intent)
        }

        history.setOnClickListener {

            val historyFragment = HistoryFragment()

            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.activity_fade_in,
                    R.anim.activity_fade_out,
                    R.anim.activity_fade_in,
                    R.anim.activity_fade_out
                )
                .replace(R.id.frame_layout, historyFragment)
                .addToBackStack(null)
                .commit()

            closeDrawer()

        }

        exit.setOnClickListener {

            // Removes both the stored user data and the profile data before switching screens.
            UserPref.Builder(this@MainActivity).removeUserPref()
            ProfilePref.Builder(this@MainActivity).removeProfilePref()

            val intent = Intent(this@MainActivity, SignUpActivity::class.java)
            intent.putExtra("state", "new")
            startActivity(intent)
            // finish removes this activity, so Back from the sign-up screen cannot return to the
            // logged-out main screen.
            finish()

        }

    }

    private fun closeDrawer() {
        drawer.closeDrawer(Gravity.RIGHT)
    }

    override fun onBackPressed() {
        // Back first closes an open drawer; only when the drawer is shut does it fall through to
        // the default handling, which pops the fragment back stack or leaves the activity.
        if (drawer.isDrawerOpen(Gravity.RIGHT))
            drawer.closeDrawer(Gravity.RIGHT)
        else
            super.onBackPressed()
    }

    /**
     * Wraps the base context with Calligraphy so that its custom fonts are applied to the views
     * this activity inflates.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * EventBus calls this on the main thread, which is required because it updates views, whenever
     * a ProfileDataBean is posted; it repeats the header setup from drawerItemsHandling with the
     * new values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userImageChanged(profileDataBean: ProfileDataBean) {
        Picasso.get()
            .load("https://app-host.example${profileDataBean.imageUrl}")
            .placeholder(R.drawable.icon)
            .into(userImage)

        txtPhoneNo.text = profileDataBean.phoneNumber
        txtName.text = "${profileDataBean.name} ${profileDataBean.lastName}"
    }

    override fun onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
