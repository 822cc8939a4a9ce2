/*
 * Pairs a province's numeric ID with its Title, read by Gson.
 */
package com.belviro.ebt.entities

import com.google.gson.annotations.SerializedName

data class ProvinceBean(@SerializedName("ID") val id:Int, @SerializedName("Title") val title:String)
