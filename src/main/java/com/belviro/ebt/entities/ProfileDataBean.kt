/*
 * Holds a user profile that Gson reads from JSON, with each property bound to a capitalized key by
 * SerializedName.
 */
package com.belviro.ebt.entities

import com.google.gson.annotations.SerializedName

/**
 * Only Province, City and ImageUrl may be null, and isActive uses its Kotlin name as its JSON key.
 */
data class ProfileDataBean(
    @SerializedName("Name") val name: String,
    @SerializedName("LastName") val lastName: String,
    @SerializedName("NationalCode") val nationalCode: String,
    @SerializedName("Gender") val gender: Boolean,
    @SerializedName("BirthDate") val birthDate: String,
    @SerializedName("Email") val email: String,
    @SerializedName("Province") val province: ProvinceBean?,
    @SerializedName("City") val city: CityBean?,
    @SerializedName("PhoneNumber") val phoneNumber: String,
    @SerializedName("ImageUrl") val imageUrl: String?,
    val isActive:Boolean = true
)
