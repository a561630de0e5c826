/*
 * Keeps the checkout repository resumed for as long as this coroutine runs.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.data.payment.WebCheckoutRepository
import kotlinx.coroutines.awaitCancellation

internal suspend fun runWebCheckoutSession(webCheckout: WebCheckoutRepository) {
    webCheckout.resume()
    try {
        // Keep the checkout repository active until this coroutine is cancelled.
        webCheckout.refresh()
        awaitCancellation()
    } finally {
        // Runs on cancellation or a failed refresh, so every resume is followed by a pause.
        webCheckout.pause()
    }
}
