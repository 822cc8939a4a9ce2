/*
 * Gson-mapped immutable user profile; each property reads the JSON key given in its
 * @SerializedName.
 */
package com.belviro.ebt.entities

import com.google.gson.annotations.SerializedName

/**
 * Province and city are read as integers and gender as a Boolean, not as text.
 */
data class ProfileBean(
        @SerializedName("Name") val name: String,
        @SerializedName("LastName") val lastName: String,
        @SerializedName("NationalCode") val nationalCode: String,
        @SerializedName("Gender") val gender: Boolean,
        @SerializedName("BirthDate") val birthDate: String,
        @SerializedName("Email") val email: String,
        @SerializedName("Province") val province: Int,
        @SerializedName("City") val city: Int
)
