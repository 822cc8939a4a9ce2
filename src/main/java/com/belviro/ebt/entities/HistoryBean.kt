/*
 * Gson-mapped immutable record of one history entry; each property reads the JSON key given in its
 * @SerializedName annotation.
 */
package com.belviro.ebt.entities

import com.google.gson.annotations.SerializedName

/**
 * localStorage is the only property typed nullable, so callers must check it before use.
 */
data class HistoryBean(
        @SerializedName("ID") val id: Int,
        @SerializedName("Title") val title: String,
        @SerializedName("BankRefId") val bankRefId: String,
        @SerializedName("Cdate") val cDate: String,
        @SerializedName("TrackingCode") val trackingCode: String,
        @SerializedName("LocalStorage") val localStorage: String?,
        @SerializedName("CategoryIdFk") val catId: Int,
        @SerializedName("PackageName") val packageName: String,
        @SerializedName("ApkUrl") val apkUrl: String
)
