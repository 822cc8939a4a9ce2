/*
 * A text view that takes the app font from AppFont when it is built; @JvmOverloads gives layouts
 * the constructors they need, with the platform text-view style as default.
 */
package com.belviro.ebt.customElements.myTextViews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.belviro.ebt.customElements.AppFont

class CustomTextView_Regular @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        typeface = AppFont.get(context)
    }
}
