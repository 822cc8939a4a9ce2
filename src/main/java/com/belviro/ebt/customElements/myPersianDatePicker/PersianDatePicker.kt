/*
 * Builds a date dialog wholly in code. The chainable setters store colours, texts, icons and the
 * start date, and onCreateView reads them once to build three Wheel columns (year, month, day) and
 * a row with the two buttons. Each Wheel reads and changes the fragment's own day, month and year
 * through the lambdas it is given, so all three share one state. After any turn, the day is
 * clamped to the month's length and every wheel redraws. Setters must run before the dialog is
 * shown, because later changes do not reach views already built.
 */
package com.belviro.ebt.customElements.myPersianDatePicker

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.belviro.ebt.customElements.myPersianDatePicker.util.InitDate

/**
 * A dialog that picks a Solar Hijri day, month and year on three wheels. Each wheel shows the
 * chosen value between its neighbours; tapping a neighbour turns the wheel to it. The day is kept
 * within the chosen month's length. Done hands the pick to PickDate.Date, cancel calls Cansel.
 */
class PersianDatePicker : DialogFragment() {

    /**
     * Callbacks for the two buttons; each runs before the dialog dismisses itself.
     */
    interface PickDate {
        fun Date(day: Int, month: Int, year: Int)
        fun Cansel()
    }

    /**
     * Index 0 to 11 holds months 1 to 12; Wheel.label maps a month number to its index, with
     * wrap-around.
     */
    private val monthNames = arrayOf(
        "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
        "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    )
    /**
     * Start values, replaced by setInitFromDate; month runs 1 to 12 and day is 1-based.
     */
    private var day = 1
    private var month = 1
    private var year = 1370
    private var listener: PickDate? = null
    private var backgroundColor = Color.WHITE
    private var buttonTextColor = Color.BLACK
    private var tabTextColor = Color.GRAY
    private var tabSelectedTextColor = Color.BLACK
    private var tabIndicatorColor = Color.BLACK
    private var wheelTextColor = Color.GRAY
    private var wheelTextColorSelected = Color.BLACK
    private var wheelTextSize = 20
    private var cornerRadius = 0
    private var typeface: Typeface? = null
    private var doneText = "OK"
    private var canselText = "Cancel"
    private var doneDrawable: Drawable? = null
    private var canselDrawable: Drawable? = null
    /**
     * Filled afresh in each onCreateView; turnBy redraws every wheel it holds.
     */
    private val wheels = mutableListOf<Wheel>()

    /**
     * Each setter returns the fragment, so calls chain before the dialog is shown.
     */
    fun setInitFromDate(date: InitDate) = apply { day = date.day; month = date.month; year = date.year }
    fun setListener(listener: PickDate) = apply { this.listener = listener }
    fun setBackgroundColor(color: Int) = apply { backgroundColor = color }
    fun setButtonTextColor(color: Int) = apply { buttonTextColor = color }
    fun setTabTextColor(color: Int) = apply { tabTextColor = color }
    fun setTabSelectedTextColor(color: Int) = apply { tabSelectedTextColor = color }
    fun setTabIndicatorColor(color: Int) = apply { tabIndicatorColor = color }
    fun setWheelTextColor(color: Int) = apply { wheelTextColor = color }
    fun setWheelTextColorSelected(color: Int) = apply { wheelTextColorSelected = color }
    fun setWheelTextSize(size: Int) = apply { wheelTextSize = size }
    fun setCornerRadius(radius: Int) = apply { cornerRadius = radius }
    fun setTypeface(typeface: Typeface) = apply { this.typeface = typeface }
    fun setDoneText(text: String) = apply { doneText = text }
    fun setCanselText(text: String) = apply { canselText = text }
    fun setDoneDrawable(drawable: Drawable) = apply { doneDrawable = drawable }
    fun setCanselDeawable(drawable: Drawable) = apply { canselDrawable = drawable }

    /**
     * One column: a tab naming it, with an indicator under the tab of the wheel last turned, and
     * the previous, chosen and next values.
     */
    private inner class Wheel(val name: String, val title: String, val get: () -> Int, val turn: (Int) -> Unit) {
        /**
         * Sizes are sp, relative to wheelTextSize: with 20, the tab is 14 sp, the neighbours 16 sp
         * and the chosen value 20 sp.
         */
        val tab = text(title, tabTextColor, wheelTextSize * 0.7f)
        val indicator = View(context)
        /**
         * The tags name each text by its wheel, with - and + for the previous and next values, so
         * the three texts of a wheel can be told apart by tag.
         */
        val previous = text("", wheelTextColor, wheelTextSize * 0.8f).also { it.tag = "$name-" }
        val chosen = text("", wheelTextColorSelected, wheelTextSize.toFloat()).also { it.tag = name }
        val next = text("", wheelTextColor, wheelTextSize * 0.8f).also { it.tag = "$name+" }

        /**
         * Values one past either end wrap around for display: month 0 shows Esfand and month 13
         * shows Farvardin; in a 31-day month, day 0 shows 31 and day 32 shows 1. Years are shown
         * as they are.
         */
        fun label(value: Int) = when (name) {
            "month" -> monthNames[(value + 11) % 12]
            "day" -> ((value - 1 + InitDate.daysInMonth(month, year)) % InitDate.daysInMonth(month, year) + 1).toString()
            else -> value.toString()
        }

        /**
         * Reads the value through get() on every call, so a change made by another wheel shows
         * here too, such as a month change that clamps the day.
         */
        fun show(selected: Boolean) {
            val value = get()
            previous.text = label(value - 1)
            chosen.text = label(value)
            next.text = label(value + 1)
            tab.setTextColor(if (selected) tabSelectedTextColor else tabTextColor)
            indicator.setBackgroundColor(if (selected) tabIndicatorColor else Color.TRANSPARENT)
        }

        fun column(): View = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(tab)
            addView(indicator, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4))
            addView(previous)
            addView(chosen)
            addView(next)
            // Only the neighbours take taps; the chosen value has no listener.
            previous.setOnClickListener { turnBy(-1) }
            next.setOnClickListener { turnBy(1) }
        }

        /**
         * A turn can leave the day past the end of the new month, so it is clamped. Day 31 of
         * month 6 turned to month 7 becomes 30, and day 30 of Esfand becomes 29 when the year
         * moves to a non-leap year. Every wheel then redraws, and only this one is marked
         * selected.
         */
        private fun turnBy(step: Int) {
            turn(step)
            day = minOf(day, InitDate.daysInMonth(month, year))
            wheels.forEach { it.show(it === this) }
        }
    }

    /**
     * Builds one centred label: padding in pixels, size in sp, and the typeface applied only if
     * one was set.
     */
    private fun text(value: String, color: Int, size: Float) = TextView(context).apply {
        text = value
        gravity = Gravity.CENTER
        setPadding(8, 8, 8, 8)
        setTextColor(color)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        typeface?.let { setTypeface(it) }
    }

    /**
     * click runs before dismiss, so the listener sees the final values; with no listener the
     * button still closes the dialog. The icon is drawn 48 by 48 pixels to the left of the text.
     */
    private fun button(value: String, icon: Drawable?, click: () -> Unit) = Button(context).apply {
        text = value
        setTextColor(buttonTextColor)
        setBackgroundColor(Color.TRANSPARENT)
        typeface?.let { setTypeface(it) }
        icon?.let {
            it.setBounds(0, 0, 48, 48)
            setCompoundDrawables(it, null, null, null)
        }
        setOnClickListener { click(); dismiss() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Clears the window background so only the rounded GradientDrawable set below shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Brings the start day into 1 to the month's length; for example, day 31 in month 12
        // becomes 29 or 30.
        day = minOf(maxOf(day, 1), InitDate.daysInMonth(month, year))
        // onCreateView can run again when the view is recreated; clearing the list keeps turnBy
        // from redrawing old wheels.
        wheels.clear()
        wheels.add(Wheel("year", "سال", { year }, { year += it }))
        // Wraps 12 + 1 to 1 and 1 - 1 to 12: (12 + 1 + 11) % 12 + 1 = 1, and (1 - 1 + 11) % 12 + 1
        // = 12.
        wheels.add(Wheel("month", "ماه", { month }, { month = (month + it + 11) % 12 + 1 }))
        // Wraps within the current month: with 31 days, day 31 + 1 gives (31 + 31) % 31 + 1 = 1,
        // and day 1 - 1 gives 30 % 31 + 1 = 31.
        wheels.add(Wheel("day", "روز", { day }, { day = (day + it - 1 + InitDate.daysInMonth(month, year)) % InitDate.daysInMonth(month, year) + 1 }))
        val columns = LinearLayout(context)
        wheels.forEach {
            // Zero width with weight 1 gives the three columns equal thirds; each one starts
            // unselected.
            columns.addView(it.column(), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            it.show(false)
        }
        val buttons = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            // Passes day, month and year in the order PickDate.Date declares.
            addView(button(doneText, doneDrawable) { listener?.Date(day, month, year) })
            addView(button(canselText, canselDrawable) { listener?.Cansel() })
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24, 24, 24, 24)
            background = GradientDrawable().apply {
                setColor(backgroundColor)
                // The corner radius from setCornerRadius is in pixels.
                cornerRadius = this@PersianDatePicker.cornerRadius.toFloat()
            }
            addView(columns)
            addView(buttons)
        }
    }
}
