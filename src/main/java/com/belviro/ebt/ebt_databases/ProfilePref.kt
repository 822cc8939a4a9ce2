/*
 * Stores one ProfileDataBean as JSON in a private preferences file and keeps a parsed copy in a
 * static cache. Reads go through getProfilePref, which parses once and then reuses the copy.
 * Saving or removing clears the cache, so the next read parses the stored value again.
 */
package com.belviro.ebt.ebt_databases

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.belviro.ebt.entities.ProfileDataBean

class ProfilePref private constructor(context: Context) {

    companion object {
        private val SHARED_PREF_NAME = "com.belviro.ebt_profile"
        private var profilePrefManager: ProfilePref? = null
        private val PROFILE_KEY = "Profile"
        private var profileBean: ProfileDataBean?=null
        /**
         * Creates the single instance on the first call using that call's context. Later calls
         * return the same instance and ignore their context.
         */
        fun Builder(context: Context): ProfilePref {
            if (profilePrefManager == null) {
                profilePrefManager = ProfilePref(context)
            }
            return profilePrefManager!!
        }
    }

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)

    fun saveProfilePref(profileBean: ProfileDataBean) {
        val shared = sharedPreferences.edit()
        shared.putString(PROFILE_KEY, Gson().toJson(profileBean))
        shared.apply()
        ProfilePref.profileBean=null
    }

    @get:JvmName("profilePref")
    val profilePref: ProfileDataBean get() = getProfilePref()

    fun getProfilePref(): ProfileDataBean {
        if(profileBean==null){
            val storedProfile = Gson().fromJson(
                sharedPreferences.getString(PROFILE_KEY, ""),ProfileDataBean::class.java)
            // When parsing yields null, a default bean with blank fields is cached instead, so
            // callers never get null.
            profileBean=storedProfile?:ProfileDataBean("","","",
                false,"","",null,
                null,"","",false)
        }

        return profileBean!!
    }

    fun removeProfilePref() {
        val shared = sharedPreferences.edit()
        shared.remove(PROFILE_KEY)
        shared.apply()
        profileBean=null
    }
}
