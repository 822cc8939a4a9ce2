/*
 * Category record mapped from JSON by Gson, where only the image URL may be absent, and made
 * Parcelable through Parcelize.
 */
package com.belviro.ebt.entities

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CategoryBean(
    @SerializedName("ID")
    val id: Int,

    @SerializedName("CategoryIdFk")
    val categoryIdFk: Int,

    @SerializedName("Title")
    val title: String,

    @SerializedName("ImageUrl")
    val imageUrl: String?,

    @SerializedName("CatId")
    val catId: Int
) : Parcelable
