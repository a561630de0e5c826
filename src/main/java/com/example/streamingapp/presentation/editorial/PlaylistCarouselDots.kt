/*
 * Turns a page count and current page into the visible run of pager dots, marking the selected dot
 * and compact edge dots.
 */
package com.example.streamingapp.presentation.editorial

/**
 * Builds the pager dots around the current page.
 *
 * A window of up to four full-size dots follows the current page; the dots just
 * outside that window are shown compact.
 */
fun playlistCarouselDots(
    count: Int,
    currentPage: Int
): List<PlaylistCarouselDot> {
    if (count <= 0) return emptyList()

    val lastIndex = count - 1
    val page = currentPage.coerceIn(0, lastIndex)
    val maxStart = (count - 4).coerceAtLeast(0)
    // Capping the start at count minus four keeps four full dots near the end; count 6, page 3
    // gives start 2, end 5.
    val windowStart = page.coerceAtMost(maxStart)
    val windowEnd = (windowStart + 3).coerceAtMost(lastIndex)
    // A leading compact dot appears only after scrolling, and not on the last page.
    val firstDot = if (windowStart > 0 && page != lastIndex) windowStart - 1 else windowStart
    val lastDot = (windowEnd + 1).coerceAtMost(lastIndex)

    return (firstDot..lastDot).map { index ->
        PlaylistCarouselDot(
            index = index,
            selected = index == page,
            faded = index < windowStart || index > windowEnd
        )
    }
}

/** One pager dot: its page index, whether it marks the current page, and whether it is a compact edge dot. */
data class PlaylistCarouselDot(val index: Int, val selected: Boolean, val faded: Boolean)
