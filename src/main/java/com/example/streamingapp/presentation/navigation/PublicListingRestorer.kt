/*
 * Retries restoring the own public listing every five seconds after a failure, until one attempt
 * succeeds.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.presentation.player.PublicWatchSessionController
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/** Restores the own public listing without giving up after one failure. */
internal suspend fun PublicWatchSessionController.restoreOwnPublicListingWithRetry() {
    try {
        restoreOwnPublicListing()
    } catch (error: Exception) {
        // Cancellation is rethrown so the caller can stop the retries; any other exception just
        // leads to another attempt.
        if (error is CancellationException) throw error
        while (true) {
            delay(5_000)
            try {
                restoreOwnPublicListing()
                return
            } catch (retryError: Exception) {
                if (retryError is CancellationException) throw retryError
            }
        }
    }
}
