/*
 * Holds one link string, read by Gson from the Link key.
 */
package com.belviro.ebt.entities

import com.google.gson.annotations.SerializedName

data class DownloadBean(
    @SerializedName("Link")
    val link: String
)
