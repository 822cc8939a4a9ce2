/*
 * Parcelable pair of image and name strings, with no JSON key annotations.
 */
package com.belviro.ebt.entities

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GameBean(
    val image: String,
    val name: String
) : Parcelable
