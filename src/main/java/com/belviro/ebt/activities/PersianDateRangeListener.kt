/*
 * Takes the date picked in the Persian date picker and stores its parts on the sign-up activity.
 * It also saves and shows the date as year-month-day text in the chooseDate view; cancelling
 * changes nothing.
 */
package com.belviro.ebt.activities

import com.belviro.ebt.R
import com.belviro.ebt.customElements.myPersianDatePicker.PersianDatePicker
import com.belviro.ebt.customElements.myTextViews.CustomTextView_Medium

internal class PersianDateRangeListener(private val clickListener: ChooseDateClickListener) : PersianDatePicker.PickDate {
    override fun Date(day: Int, month: Int, year: Int) {
        clickListener.activity.choosedDay = day
        clickListener.activity.choosedMonth = month
        clickListener.activity.choosedYear = year

        // Only day and month are padded to two digits, not the year. For example, day 5, month 3
        // and year 1370 give 1370-03-05.
        val dd = if (day < 10) {
            "0$day"
        } else {
            day.toString()
        }

        val mm = if (month < 10) {
            "0$month"
        } else {
            month.toString()
        }

        clickListener.activity.userBirthDate = "$year-$mm-$dd"
        val text = clickListener.activity.findViewById<CustomTextView_Medium>(R.id.chooseDate)
        text.text = clickListener.activity.userBirthDate
    }

    override fun Cansel() {

    }
}
