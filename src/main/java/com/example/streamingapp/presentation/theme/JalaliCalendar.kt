/*
 * Converts Gregorian dates, given as epoch millis or as ISO date strings, into JalaliDate values.
 * Both entry points reduce their input to a year, month and day and call gregorianToJalali. That
 * function counts days and splits the count into a Jalali year and a day remainder.
 * remainderToJalali then turns the remainder into a month and day.
 */
package com.example.streamingapp.presentation.theme

import java.util.Calendar

fun Long.toJalali(): JalaliDate {
    // Calendar.getInstance uses the default time zone, so the same instant can give a different
    // date on another device.
    val cal = Calendar.getInstance()
    cal.timeInMillis = this
    return gregorianToJalali(
        cal.get(Calendar.YEAR),
        cal.get(Calendar.MONTH) + 1,
        cal.get(Calendar.DAY_OF_MONTH)
    )
}

@JvmName("jalaliOf")
fun toJalali(millis: Long): JalaliDate = millis.toJalali()

@JvmName("jalaliOfIso")
fun isoToJalali(iso: String): JalaliDate? = iso.isoToJalali()

fun String.isoToJalali(): JalaliDate? {
    return try {
        // "2024-03-15" or "2024-03-15T00:00:00.000Z"
        val datePart = split("T")[0]
        val parts = datePart.split("-")
        gregorianToJalali(parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
    } catch (_: Exception) {
        null
    }
}

private fun gregorianToJalali(gy: Int, gm: Int, gd: Int): JalaliDate {
    val gDaysInMonth = intArrayOf(31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
    val jy: Int

    var gy2 = if (gm > 2) gy + 1 else gy
    var days = 365 * (gy - 1600) + ((gy2 - 1597) / 4) - ((gy2 - 1601) / 100) + ((gy2 - 1601) / 400)
    for (i in 0 until gm - 1) days += gDaysInMonth[i]
    // gy2 already counts February 29 of this year for dates after February.
    days += gd - 1

    days -= 79

    val j12 = days / 12053
    var rem = days % 12053

    jy = 979 + 33 * j12 + 4 * (rem / 1461)
    rem %= 1461

    // Past the first 366 days, the remainder is shifted by one and split into 365-day years.
    if (rem >= 366) {
        rem--
        val jy2 = jy + (rem / 365)
        rem %= 365
        return remainderToJalali(jy2, rem)
    }

    return remainderToJalali(jy, rem)
}

private fun remainderToJalali(year: Int, remainder: Int): JalaliDate {
    val monthDays = intArrayOf(31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29)
    var rem = remainder
    var m = 0
    // Stops at index 10, so the twelfth month takes whatever remains.
    for (i in 0..10) {
        if (rem < monthDays[i]) break
        rem -= monthDays[i]
        m++
    }
    // For example, remainder 40 passes month one (40 - 31 = 9) and gives month 2, day 10.
    return JalaliDate(year, m + 1, rem + 1)
}
