/*
 * Opens a styled Persian date picker that starts at the sign-up activity's last chosen day, month
 * and year. The picked date goes to a PersianDateRangeListener built around this listener, which
 * writes it back into the activity.
 */
package com.belviro.ebt.activities

import android.graphics.Typeface
import android.view.View
import com.belviro.ebt.R
import com.belviro.ebt.customElements.myPersianDatePicker.PersianDatePicker
import com.belviro.ebt.customElements.myPersianDatePicker.util.InitDate

/**
 * activity is a public val so PersianDateRangeListener can reach the sign-up screen's fields
 * through this object.
 */
internal class ChooseDateClickListener(val activity: SignUpActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The font is read from the app's assets on every click and used for all of the picker's
        // text.
        val typeface = Typeface.createFromAsset(activity.assets, "IRANSans_medium.ttf")
        val fm = activity.supportFragmentManager
        // The picker is shown through the activity's support fragment manager under a fixed tag;
        // passing this listener lets the date callback find the activity.
        PersianDatePicker()
            .setInitFromDate(InitDate.inputPersianDate(activity.choosedDay, activity.choosedMonth, activity.choosedYear))
            .setBackgroundColor(activity.resources.getColor(R.color.fullWhite))
            .setButtonTextColor(activity.resources.getColor(R.color.colorPrimary))
            .setTabTextColor(activity.resources.getColor(R.color.Gray_2))
            .setTabSelectedTextColor(activity.resources.getColor(R.color.Gray_2))
            .setTabIndicatorColor(activity.resources.getColor(R.color.Gray_2))
            .setWheelTextColor(activity.resources.getColor(R.color.Gray_2))
            .setWheelTextColorSelected(activity.resources.getColor(R.color.Gray_2))
            .setWheelTextSize(20)
            .setCornerRadius(40)
            .setTypeface(typeface)
            .setDoneText("تائید")
            .setCanselText("انصراف")
            .setDoneDrawable(activity.resources.getDrawable(R.drawable.ic_tick))
            .setCanselDeawable(activity.resources.getDrawable(R.drawable.ic_mult))
            .setListener(PersianDateRangeListener(clickListener = this)).show(fm, "PersianDateRangePicker")
    }
}
