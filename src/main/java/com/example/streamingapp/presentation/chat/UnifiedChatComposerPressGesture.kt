/*
 * Runs one press: without permission it requests it and ignores the press, otherwise it starts,
 * then finishes on release or cancels.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

// Callbacks are read from their states at the moment each one is used, so the latest ones always apply.
internal suspend fun AwaitPointerEventScope.awaitPressGesture(
    hasPermission: State<() -> Boolean>,
    requestPermission: State<() -> Unit>,
    start: State<() -> Boolean>,
    cancel: State<() -> Unit>,
    finish: State<() -> Unit>
) {
    // Reacts even if another handler already consumed the down event.
    awaitFirstDown(requireUnconsumed = false)
    if (!hasPermission.value()) {
        requestPermission.value()
        // Waits out the press so it ends without starting anything.
        waitForUpOrCancellation()
        return
    }

    val started = start.value()
    val finalChange = waitForUpOrCancellation()
    // Finish needs both a successful start and a real release; a cancelled pointer (null) or a
    // refused start calls cancel.
    if (started && finalChange != null) finish.value() else cancel.value()
}
