/*
 * Immutable snapshot of the subscription screen, which SubscriptionViewModel replaces as a whole
 * through copy.
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.SubscriptionPlan
import com.example.streamingapp.domain.model.UserSubscription

/**
 * The defaults describe a first load in progress with nothing selected.
 */
data class SubscriptionUiState(
    val isLoading: Boolean = true,
    val plans: List<SubscriptionPlan> = emptyList(),
    val current: UserSubscription? = null,
    val selectedPlanId: String? = null,
    val isPurchasing: Boolean = false,
    val purchaseSuccess: Boolean = false,
    val error: String? = null,
)
