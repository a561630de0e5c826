/*
 * Holds one user's plan subscription as plain values: plan, date strings, total and remaining
 * days, renewal flag and status.
 */
package com.example.streamingapp.domain.model

data class UserSubscription(
    val planId: String,
    val planName: String,
    val startDate: String,
    val endDate: String,
    val status: SubscriptionStatus,
    val autoRenew: Boolean,
    val totalDays: Int,
    val remainingDays: Int,
    /** Mô tả gói, có thể null. */
    val description: String? = null,
    /** Gói vĩnh viễn. */
    val isLifetime: Boolean = false
)
