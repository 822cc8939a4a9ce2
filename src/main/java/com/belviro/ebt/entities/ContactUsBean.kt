/*
 * Holds one description string, mapped by Gson from JSON.
 */
package com.belviro.ebt.entities

import com.google.gson.annotations.SerializedName

data class ContactUsBean(
    @SerializedName("Description")
    val description: String
)
