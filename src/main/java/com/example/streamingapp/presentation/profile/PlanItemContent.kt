/*
 * Builds the lazy-list item content for subscription plans. Each entry is cast to
 * SubscriptionPlan, its card flags are worked out, and it is drawn as a NeonPlanCard with the
 * payment actions passed in as a slot.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.streamingapp.data.payment.PaymentConfiguration
import com.example.streamingapp.domain.model.SubscriptionPlan
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy

/**
 * Every entry in items must be a SubscriptionPlan, or the cast fails. The card at index 0 is
 * always featured. A null expandedPlan expands no card. Cards are disabled while blocked, loading
 * or purchasing. The remembered click lambda stays the same until onChoose or plan changes.
 */
private fun lazyPlanItemContent(
    items: List<Any>,
    policy: ChatAccessPolicy,
    expandedPlan: String?,
    blocked: Boolean,
    state: SubscriptionUiState,
    onChoose: (SubscriptionPlan) -> Unit,
    paymentConfig: PaymentConfiguration?,
    paymentBusy: Boolean,
    onPayment: (String) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val plan = items[index] as SubscriptionPlan
    val planShowsChatBenefit = planShowsChatBenefit(plan.id, policy.chatGloballyEnabled)
    val featured = plan.isFeatured || index == 0
    val expanded = expandedPlan == plan.id
    val enabled = !blocked && !state.isLoading && !state.isPurchasing
    NeonPlanCard(
        plan,
        planShowsChatBenefit,
        featured,
        enabled,
        expanded,
        { PlanPaymentOptions(paymentConfig, paymentBusy, onPayment) },
        remember(onChoose, plan) { { onChoose(plan) } },
    )
}
