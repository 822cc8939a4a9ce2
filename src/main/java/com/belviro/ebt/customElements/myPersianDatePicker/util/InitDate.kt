package com.belviro.ebt.customElements.myPersianDatePicker.util

/**
 * A Solar Hijri date that a PersianDatePicker starts on.
 */
class InitDate private constructor(val day: Int, val month: Int, val year: Int) {

    companion object {
        fun inputPersianDate(day: Int, month: Int, year: Int): InitDate = InitDate(day, month, year)

        /**
         * Months 1 to 6 have 31 days, 7 to 11 have 30, and Esfand has 30 in a leap year, else 29.
         * Leap years follow the 33-year cycle.
         */
        fun daysInMonth(month: Int, year: Int): Int = when {
            month <= 6 -> 31
            month <= 11 -> 30
            (25 * year + 11) % 33 < 8 -> 30
            else -> 29
        }
    }
}
