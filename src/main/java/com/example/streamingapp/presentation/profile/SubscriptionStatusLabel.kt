/*
 * Gives each SubscriptionStatus a Persian display label for the profile screens.
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.SubscriptionStatus

val SubscriptionStatus.persianLabel: String
    get() = when (this) {
        // The when lists every enum value with no else, so a new status won't compile until it
        // gets a label here.
        SubscriptionStatus.ACTIVE -> "فعال"
        SubscriptionStatus.PENDING -> "در انتظار فعال‌سازی"
        SubscriptionStatus.EXPIRED -> "منقضی‌شده"
        SubscriptionStatus.CANCELLED -> "لغوشده"
        SubscriptionStatus.SUSPENDED -> "تعلیق‌شده"
        SubscriptionStatus.REVOKED -> "دسترسی لغوشده"
        SubscriptionStatus.NONE -> "بدون اشتراک"
        SubscriptionStatus.UNKNOWN -> "وضعیت نامشخص؛ دوباره تلاش کنید"
    }
