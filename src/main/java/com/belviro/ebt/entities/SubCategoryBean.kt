/*
 * Describes a purchasable subcategory with its price, terms and an optional package name, which
 * Gson reads from capitalized JSON keys.
 */
package com.belviro.ebt.entities

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code, so instances can be passed in Android Bundles and
 * Intents.
 */
@Parcelize
data class SubCategoryBean(
    @SerializedName("ID") val id : Int,
    @SerializedName("Title") val title : String,
    @SerializedName("ImageUrl") val imageUrl : String,
    @SerializedName("Description") val description : String,
    @SerializedName("Price") val price : Int,
    @SerializedName("TermsAndConditions") val termsAndCondition : String,
    @SerializedName("PackageName") val packageName : String?
): Parcelable
