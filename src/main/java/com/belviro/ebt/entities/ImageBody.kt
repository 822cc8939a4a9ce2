/*
 * Single-field Gson model holding an image URL under the key ImageUrl.
 */
package com.belviro.ebt.entities

import com.google.gson.annotations.SerializedName

data class ImageBody(
        @SerializedName("ImageUrl") val imageUrl: String)
