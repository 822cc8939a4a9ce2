/*
 * Gson model wrapping one boolean read from the JSON key State.
 */
package com.belviro.ebt.entities

import com.google.gson.annotations.SerializedName

data class PaymentState(
        @SerializedName("State") val state: Boolean)
