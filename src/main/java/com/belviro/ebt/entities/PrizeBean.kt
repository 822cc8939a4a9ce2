/*
 * Gson-mapped prize record that is also Parcelable for Android bundles.
 */
package com.belviro.ebt.entities

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class PrizeBean(
        @SerializedName("ID") val id: Int,
        @SerializedName("Title") val title: String,
        @SerializedName("ImageUrl") val imageUrl: String,
        @SerializedName("Description") val description: String
) : Parcelable
