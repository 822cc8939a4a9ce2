/*
 * An edit text that takes the app font from AppFont when it is built; @JvmOverloads gives layouts
 * the constructors they need, with the platform edit-text style as default.
 */
package com.belviro.ebt.customElements.myEditTextViews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.belviro.ebt.customElements.AppFont

class CustomEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {
    init {
        typeface = AppFont.get(context)
    }
}
