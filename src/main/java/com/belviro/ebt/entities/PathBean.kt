/*
 * Gson model pairing a product id with the LocalStorage value, renamed path.
 */
package com.belviro.ebt.entities

import com.google.gson.annotations.SerializedName

data class PathBean(@SerializedName("ProductIdFk") val productIdFk: Int,
                    @SerializedName("LocalStorage") val path: String)
