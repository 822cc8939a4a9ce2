/*
 * Holds a login response's access token, token type, expires_in kept as text, and active flag.
 */
package com.belviro.ebt.entities

import com.google.gson.annotations.SerializedName

data class UserLoginData(
    @SerializedName("access_token") val access_token:String,
    @SerializedName("token_type") val token_type:String,
    @SerializedName("expires_in") val expires_in:String,
    @SerializedName("isActive") val isActive:Boolean
)
