/*
 * Pager helpers: an endless timed loop that steps forward one page with wraparound, forward and
 * backward scrolls wrapped by key count, and a pointer watcher that reports when a press starts
 * and ends.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import kotlinx.coroutines.delay

/**
 * Runs until its coroutine is cancelled; a tick that lands during a scroll is skipped, not queued.
 */
private suspend fun PagerState.autoAdvance(intervalMs: Long) {
    while (true) {
        delay(intervalMs)

        if (!isScrollInProgress) {
            // With 5 pages, settled page 4 gives (4 + 1) % 5 = 0.
            val targetPage = (settledPage + 1) % pageCount
            animateScrollToPage(
                page = targetPage,
                pageOffsetFraction = 0f,
                animationSpec = tween(durationMillis = 420),
            )
        }
    }
}

private suspend fun PagerState.scrollToNextPage(
    keys: List<String>,
) {
    val targetPage = (currentPage + 1) % keys.size
    animateScrollToPage(page = targetPage)
}

private suspend fun PagerState.scrollToPreviousPage(
    keys: List<String>,
) {
    // Adding keys.size keeps the index non-negative: from page 0 with 4 keys, (0 - 1 + 4) % 4 = 3.
    val targetPage = (currentPage - 1 + keys.size) % keys.size
    animateScrollToPage(page = targetPage)
}

// Reports true on the first down and false once no pointer is pressed any more.
private suspend fun AwaitPointerEventScope.observePlaylistPressEvents(
    onPressed: (Boolean) -> Unit,
) {
    // The Initial pass and requireUnconsumed = false let a press register even when a child
    // consumes it.
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    onPressed(true)
    try {
        do {
            val event = awaitPointerEvent(pass = PointerEventPass.Initial)
        } while (event.changes.any { it.pressed })
    } finally {
        // Running in finally reports false even if the coroutine is cancelled mid-gesture.
        onPressed(false)
    }
}
