/*
 * Stores one UserLoginData as JSON in a private preferences file, with the parsed result cached in
 * a static field. getUserPref parses on the first read and reuses the cache afterwards.
 * saveUserPref and removeUserPref clear the cache, so the next read sees what is stored.
 */
package com.belviro.ebt.ebt_databases

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.belviro.ebt.entities.UserLoginData

class UserPref private constructor(context: Context) {

    companion object {
        private val SHARED_PREF_NAME = "com.thunder.customer_payment"
        private var userPrefManager: UserPref? = null
        private val LOGIN_KEY = "payment"
        private var userLoginData: UserLoginData?=null
        /**
         * Only the first call builds the instance, so only that call's context opens the
         * preferences file.
         */
        fun Builder(context: Context): UserPref {
            if (userPrefManager == null) {
                userPrefManager = UserPref(context)
            }
            return userPrefManager!!
        }
    }

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)

    fun saveUserPref(userLoginData: UserLoginData){
        val shared=sharedPreferences.edit()
        shared.putString(LOGIN_KEY, Gson().toJson(userLoginData))
        shared.apply()
        UserPref.userLoginData=null
    }

    @get:JvmName("userPref")
    val userPref: UserLoginData get() = getUserPref()

    fun getUserPref(): UserLoginData {
        if(userLoginData==null){
            val userLoginBean = Gson().fromJson(
                sharedPreferences.getString(LOGIN_KEY, ""), UserLoginData::class.java)
            // A null parse result is replaced by a blank default, so the getter never returns
            // null.
            userLoginData=userLoginBean?: UserLoginData("","","",false)
        }
        return userLoginData!!
    }

    fun removeUserPref(){
        val shared=sharedPreferences.edit()
        shared.remove(LOGIN_KEY)
        shared.apply()
        userLoginData=null
    }
}
