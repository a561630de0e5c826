/*
 * Takes the order id from the shared result state or, failing that, from the repository's
 * recovered pending order, and polls it on a fixed schedule. A terminal status may publish the id
 * into that state, and the coroutine then stays alive until its caller cancels it.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.payment.WebCheckoutRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay

/**
 * Polls the status of the current order, or of a recovered pending one, with growing delays
 * until it reaches a terminal state.
 */
internal suspend fun pollPendingCheckout(
    webCheckout: WebCheckoutRepository,
    resultOrder: MutableState<String?>,
) {
    // With no id from either source there is nothing to poll, so the function returns at once.
    val orderId = resultOrder.value ?: webCheckout.recoverPending() ?: return
    // Five checks over 37 seconds in total (0+2+5+10+20), the first one running immediately.
    val delays = listOf(0L, 2_000L, 5_000L, 10_000L, 20_000L)
    for (d in delays) {
        delay(d)
        val status = try {
            webCheckout.check(orderId)?.webCheckoutStatus
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine can stop; any other failure becomes a null
            // status and the loop moves to the next delay.
            throw e
        } catch (_: Exception) {
            null
        }
        if (status in setOf("paid", "failed", "cancelled", "expired")) {
            // An expired order is not reported as a result.
            if (resultOrder.value == null && status != "expired") resultOrder.value = orderId
            break
        }
    }
    // Stays suspended until the caller cancels it.
    awaitCancellation()
}
