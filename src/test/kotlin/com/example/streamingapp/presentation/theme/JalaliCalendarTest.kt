/*
 * Checks isoToJalali on plain dates and on a UTC timestamp around the Jalali new year and after a
 * leap February. Also checks that toDisplayString pads its fields and uses Persian digits.
 */
package com.example.streamingapp.presentation.theme

import org.junit.Assert.assertEquals
import org.junit.Test

class JalaliCalendarTest {
    @Test
    fun nowruzAndTheDaysAfterFebruaryOfALeapYearLandOnTheirJalaliDates() {
        assertEquals(JalaliDate(1403, 1, 1), "2024-03-20".isoToJalali())
        assertEquals(JalaliDate(1402, 12, 29), "2024-03-19T10:00:00Z".isoToJalali())
        assertEquals(JalaliDate(1403, 10, 11), "2024-12-31".isoToJalali())
        assertEquals(JalaliDate(1402, 10, 11), "2024-01-01".isoToJalali())
        assertEquals("۱۴۰۳/۰۱/۰۱", JalaliDate(1403, 1, 1).toDisplayString())
    }
}
