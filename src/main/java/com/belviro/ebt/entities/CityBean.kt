/*
 * City record mapped from JSON by Gson, holding its province's id.
 */
package com.belviro.ebt.entities

import com.google.gson.annotations.SerializedName

data class CityBean(
    @SerializedName("ID")
    val id: Int,

    @SerializedName("Title")
    val title: String,

    @SerializedName("ProvinceIdFk")
    val provinceIdFk: Int
)
