/*
 * Contact entry mapped from JSON by Gson, pairing a title with an answer and an IsCall flag.
 */
package com.belviro.ebt.entities

import com.google.gson.annotations.SerializedName

data class DynamicContactBean(
    @SerializedName("ID") val id: Int,
    @SerializedName("Title") val title: String,
    @SerializedName("Answer") val answer: String,
    @SerializedName("IsCall") val isCall: Boolean
)
