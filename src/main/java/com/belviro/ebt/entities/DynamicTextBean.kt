/*
 * Wraps one description text, read by Gson from the Description key.
 */
package com.belviro.ebt.entities

import com.google.gson.annotations.SerializedName

data class DynamicTextBean(
    @SerializedName("Description")
    val description: String
)
