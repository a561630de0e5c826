/*
 * The block launched when a plan is chosen: refreshes web checkout, then records the chosen plan id
 * in Compose state, which opens the method selection, only if the auth token is unchanged.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.payment.WebCheckoutRepository
import kotlinx.coroutines.CoroutineScope

internal class PlanPurchaseLaunch(
    private val webCheckout: WebCheckoutRepository,
    private val authStore: AuthStore,
    private val paymentToken: String?,
    private val planId: String,
    private val paymentPlanState: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Runs first, so a token change during this suspension is still caught by the check below.
        webCheckout.refresh()
        // Apply the plan only while the same session token is still active.
        if (authStore.getToken() != paymentToken) return
        paymentPlanState.value = planId
    }
}
