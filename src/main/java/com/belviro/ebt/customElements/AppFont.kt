package com.belviro.ebt.customElements

import android.content.Context
import android.graphics.Typeface

/**
 * The app's font from assets, loaded once and shared by the custom views.
 */
object AppFont {
    private var typeface: Typeface? = null

    fun get(context: Context): Typeface {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.assets, "IRANSans_medium.ttf")
        }
        return typeface!!
    }
}
