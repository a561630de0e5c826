/*
 * Refreshes web checkout, then records the chosen plan id in Compose state only if the auth token
 * is unchanged.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.payment.WebCheckoutRepository

private suspend fun refreshPaymentPlan(
    webCheckout: WebCheckoutRepository,
    authStore: AuthStore,
    paymentToken: String,
    planId: String,
    paymentPlan: MutableState<String?>
) {
    // Runs first, so a token change during this suspension is still caught by the check below.
    webCheckout.refresh()
    // Apply the plan only while the same session token is still active.
    if (authStore.token != paymentToken) return
    paymentPlan.value = planId
}
