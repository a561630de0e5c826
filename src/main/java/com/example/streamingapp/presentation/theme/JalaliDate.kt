/*
 * A date in the Jalali (Persian) calendar, as made by toJalali and isoToJalali.
 */
package com.example.streamingapp.presentation.theme

data class JalaliDate(
    val year: Int,
    val month: Int,
    val day: Int
) {
    /** year/month/day with two-digit month and day, in Persian digits, e.g. ۱۴۰۳/۰۱/۱۵. */
    fun toDisplayString(): String = "%d/%02d/%02d".format(java.util.Locale.ROOT, year, month, day).toPersianDigits()
}
