/*
 * Click listener that dismisses the given dialog when its view is clicked.
 */
package com.belviro.ebt.activities

import android.app.Dialog
import android.view.View

internal class UiHandlingDismissListener(private val dialog: Dialog) :
    View.OnClickListener {

    override fun onClick(view: View) { dialog.dismiss() }

}
