/*
 * A button that takes the app font from AppFont when it is built; @JvmOverloads gives layouts the
 * constructors they need, with the platform button style as default.
 */
package com.belviro.ebt.customElements.myButtons

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.belviro.ebt.customElements.AppFont

class CustomButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {
    init {
        typeface = AppFont.get(context)
    }
}
