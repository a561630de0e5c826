/*
 * Builds Persian social labels for editorial items. One gives a "liked by" line from up to two
 * liker names plus a count of the rest. The other gives a coarse age from an ISO-8601 instant.
 * Both show numbers in Persian digits and return an empty string when there is nothing to show.
 */
package com.example.streamingapp.presentation.editorial

import com.example.streamingapp.data.editorial.EditorialEngagement
import java.time.Instant

fun editorialLikerSummary(engagement: EditorialEngagement): String {
    val names = engagement.likerPreviews.take(2).map { it.displayName }
    if (names.isEmpty()) return ""
    // The others count is likeCount minus the names shown, floored at zero. For example, a
    // likeCount of 5 with two names adds "۳" others.
    val otherCount = (engagement.likeCount - names.size).coerceAtLeast(0)
    val suffix = when {
        otherCount > 0 -> " و ${otherCount.toLong().toPersianDigits()} نفر دیگر"
        else -> ""
    }
    return "${names.joinToString("، ")}$suffix پسندیده\u200cاند"
}

fun editorialRelativeAge(timestamp: String, nowMillis: Long = System.currentTimeMillis()): String {
    val instantEpochSecond = runCatching { Instant.parse(timestamp).toEpochMilli() / 1_000 }.getOrNull()
        ?: return ""
    val currentSecond = nowMillis / 1_000
    val elapsed = (currentSecond - instantEpochSecond).coerceAtLeast(0)
    val minutes = elapsed / 60
    if (minutes < 1) return "لحظاتی پیش"
    val (value, unit) = when {
        minutes < 60 -> minutes to "دقیقه"
        minutes < 24 * 60 -> minutes / 60 to "ساعت"
        // Each unit comes from integer division by minutes per day (1,440), week (10,080), 30-day
        // month (43,200) or 365-day year (525,600). For example, 3,000 minutes gives 2 days.
        minutes < 7 * 24 * 60 -> minutes / 1_440 to "روز"
        minutes < 30 * 24 * 60 -> minutes / 10_080 to "هفته"
        minutes < 365 * 24 * 60 -> minutes / 43_200 to "ماه"
        else -> minutes / 525_600 to "سال"
    }
    return "${value.toPersianDigits()} $unit پیش"
}

private fun Long.toPersianDigits(): String = toString().map { character ->
    when (character) {
        in '0'..'9' -> ('۰'.code + character.code - '0'.code).toChar()
        else -> character
    }
}.joinToString("")
