package com.example.streamingapp.data.repository

import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.remote.CurrentSubscriptionDto
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.remote.StreamingApi
import com.example.streamingapp.domain.model.SubscriptionPlan
import com.example.streamingapp.domain.model.SubscriptionStatus
import com.example.streamingapp.domain.model.UserSubscription
import com.example.streamingapp.domain.repository.SubscriptionRepository

class NetworkSubscriptionRepository(
    authStore: AuthStore,
    private val api: StreamingApi = NetworkModule.createApi(tokenProvider = authStore::getToken),
) : SubscriptionRepository {
    override suspend fun getPlans(): List<SubscriptionPlan> {
        // A null items list gives an empty plan list, and the DTO's description is carried into
        // description.
        return api.subscriptionPlans().items.orEmpty().map { dto ->
            SubscriptionPlan(
                id = dto.id,
                name = dto.name,
                durationMonths = dto.durationMonths,
                price = dto.price,
                originalPrice = dto.originalPrice,
                features = dto.features.orEmpty(),
                isFeatured = dto.isFeatured,
                badge = dto.badge,
                description = dto.description,
            )
        }
    }

    override suspend fun getUserSubscription(): UserSubscription {
        return api.currentSubscription().toDomain()
    }

    override suspend fun purchasePlan(planId: String): Boolean = false
}

fun CurrentSubscriptionDto.toDomain(): UserSubscription {
    // The status is uppercased before matching enum names, so "active" maps to ACTIVE; a null or
    // unmatched value falls back to UNKNOWN.
    val parsedStatus = runCatching { SubscriptionStatus.valueOf(status.orEmpty().uppercase()) }
        .getOrDefault(SubscriptionStatus.UNKNOWN)
    // A lifetime flag counts only when the status is ACTIVE; in that case both day counts become 1
    // and a fixed no-expiry text is set as the description.
    val effectiveLifetime = isLifetime && parsedStatus == SubscriptionStatus.ACTIVE
    return UserSubscription(
        planId = planId.orEmpty(),
        planName = planName.orEmpty(),
        startDate = startDate.orEmpty(),
        endDate = endDate.orEmpty(),
        status = parsedStatus,
        autoRenew = autoRenew,
        remainingDays = if (effectiveLifetime) 1 else remainingDays,
        totalDays = if (effectiveLifetime) 1 else totalDays,
        description = if (effectiveLifetime) "بدون تاریخ انقضا" else null,
        isLifetime = effectiveLifetime,
    )
}
