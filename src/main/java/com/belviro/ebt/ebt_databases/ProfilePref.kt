package com.belviro.ebt.ebt_databases

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.belviro.ebt.entities.ProfileDataBean

/**
 * Single instance per process, created through Builder and kept for the life of the companion.
 */
class ProfilePref private constructor(context: Context) {

    companion object {
        private val PAYMENT_SHARED_PREF_NAME = "com.belviro.ebt_profile"
        private var ProfilePrefManager: ProfilePref? = null
        private val PAYMENT_NAME = "Profile"
        private var profileBean: ProfileDataBean?=null
        /**
         * Not synchronized, so two threads calling at once could each build an instance.
         */
        fun Builder(context: Context): ProfilePref {
            if (ProfilePrefManager == null) {
                ProfilePrefManager = ProfilePref(context)
            }
            return ProfilePrefManager!!
        }
    }

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PAYMENT_SHARED_PREF_NAME, Context.MODE_PRIVATE)

    fun saveProfilePref(profileBean: ProfileDataBean) {
        val shared = sharedPreferences.edit()
        shared.putString(PAYMENT_NAME, Gson().toJson(profileBean))
        shared.apply()
        // Clears the in-memory copy so the next read parses the just-saved JSON instead of
        // returning stale data.
        ProfilePref.profileBean=null
    }

    /**
     * Parses stored JSON only on the first read after a save or removal; later reads reuse the
     * cached object.
     */
    @get:JvmName("profilePref")
    val profilePref: ProfileDataBean get() = getProfilePref()

    fun getProfilePref(): ProfileDataBean {
        if(profileBean==null){
            val userLoginBean = Gson().fromJson(
                sharedPreferences.getString(PAYMENT_NAME, ""),ProfileDataBean::class.java)
            // With no stored JSON, Gson yields null, so an empty default profile is cached and
            // returned instead.
            profileBean=userLoginBean?:ProfileDataBean("","","",
                false,"","",null,
                null,"","",false)
        }

        return profileBean!!
    }

    fun removeProfilePref() {
        val shared = sharedPreferences.edit()
        shared.remove(PAYMENT_NAME)
        shared.apply()
        profileBean=null
    }
}
