/*
 * Asks the checkout repository to refresh; any exception propagates to the caller.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.data.payment.WebCheckoutRepository

private suspend fun refreshCheckout(checkout: WebCheckoutRepository) {
    checkout.refresh()
}
