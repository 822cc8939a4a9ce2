/*
 * Opens a Persian date picker when the attached view is clicked, starting at the day, month and
 * year already stored on the UserInfoActivity. The picker is styled with the activity's colours,
 * drawables and a font asset, then shown through the activity's support fragment manager. When a
 * date is picked, the listener writes the three numbers back to the activity, builds a zero-padded
 * year-month-day string into userBirthDate and shows it in the chooseDate text view, so a later
 * click reopens the picker at that date.
 */
package com.belviro.ebt.activities

import android.graphics.Typeface
import android.view.View
import com.belviro.ebt.R
import com.belviro.ebt.customElements.myPersianDatePicker.PersianDatePicker
import com.belviro.ebt.customElements.myPersianDatePicker.util.InitDate
import com.belviro.ebt.customElements.myTextViews.CustomTextView_Medium

class UserInfoChooseDateListener(private val activity: UserInfoActivity) : View.OnClickListener {

  override fun onClick(v: View?) {
    // The font is loaded from the assets folder again on every click, not cached between clicks.
    val typeface = Typeface.createFromAsset(activity.assets, "IRANSans_medium.ttf")

    val fm = activity.supportFragmentManager
    val picker = PersianDatePicker()
    picker
        .setInitFromDate(
            InitDate.inputPersianDate(
                activity.choosedDay,
                activity.choosedMonth,
                activity.choosedYear
            )
        )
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
        .setListener(object : PersianDatePicker.PickDate {
          override fun Date(day: Int, month: Int, year: Int) {

            activity.choosedDay = day
            activity.choosedMonth = month
            activity.choosedYear = year

            // Single-digit parts get a leading zero, so day 5, month 3, year 1370 gives
            // 1370-03-05, while day 12, month 11 gives 1370-11-12; the year is never padded.
            var day2: String = "$day"
            var month2: String = "$month"
            if (day < 10) {
              day2 = "0$day"
            }
            if (month < 10) {
              month2 = "0$month"
            }
            activity.userBirthDate = "$year-$month2-$day2"
            activity.findViewById<CustomTextView_Medium>(R.id.chooseDate).text = activity.userBirthDate
          }

          override fun Cansel() {

          }
        })
        .show(fm, "PersianDateRangePicker")
  }

}
