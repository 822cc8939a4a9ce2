/*
 * Click listener that closes the given bottom sheet dialog whenever the view it is attached to is
 * clicked.
 */
package com.belviro.ebt.activities

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class BuyHandlingDismissListener(private val bottomSheetDialog: BottomSheetDialog) :
    View.OnClickListener {

    override fun onClick(view: View) { bottomSheetDialog.dismiss() }

}
