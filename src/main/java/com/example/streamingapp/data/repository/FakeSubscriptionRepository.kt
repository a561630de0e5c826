/*
 * Serves subscription data from bundled JSON assets after a fixed coroutine delay, parsing them
 * with one shared Gson instance and mapping the parsed DTOs into domain models. Any failure, such
 * as a missing asset, malformed JSON or an unknown status, is swallowed: callers get an empty plan
 * list or a placeholder subscription instead of an exception. Purchasing only waits and then
 * reports success. No call depends on another, so they can run in any order.
 */
package com.example.streamingapp.data.repository

import android.content.Context
import com.example.streamingapp.domain.model.SubscriptionPlan
import com.example.streamingapp.domain.model.SubscriptionStatus
import com.example.streamingapp.domain.model.UserSubscription
import com.example.streamingapp.domain.repository.SubscriptionRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.delay

/**
 * Fake subscription repository that reads from local JSON assets.
 */
class FakeSubscriptionRepository(
    private val context: Context
) : SubscriptionRepository {

    private val gson = Gson()

    override suspend fun getPlans(): List<SubscriptionPlan> {
        delay(400) // Simulate network latency
        return try {
            val json = context.assets.open("mock/subscription-plans.json")
                .bufferedReader().use { it.readText() }
            // The TypeToken keeps the generic element type, so Gson builds PlanJson objects rather
            // than untyped maps.
            val type = object : TypeToken<List<PlanJson>>() {}.type
            // Gson returns null for an empty asset, which the elvis turns into an empty list.
            val dtos: List<PlanJson> = gson.fromJson(json, type) ?: emptyList()
            dtos.map {
                SubscriptionPlan(
                    it.id,
                    it.name,
                    it.durationMonths,
                    it.price,
                    it.originalPrice,
                    it.features,
                    it.isFeatured,
                    it.badge,
                    it.description,
                    it.imageUrl,
                    it.appliesToMovies,
                    it.appliesToLearning
                )
            }
        } catch (e: Exception) {
            // An empty result cannot be told apart from a catalogue that has no plans.
            emptyList()
        }
    }

    override suspend fun getUserSubscription(): UserSubscription {
        delay(400) // Simulate network latency
        return try {
            val json = context.assets.open("mock/user-subscription.json")
                .bufferedReader().use { it.readText() }
            val dto: SubscriptionJson = gson.fromJson(json, SubscriptionJson::class.java)
            // valueOf throws on a status that matches no enum name, and that exception lands in
            // the catch below.
            UserSubscription(
                dto.planId,
                dto.planName,
                dto.startDate,
                dto.endDate,
                SubscriptionStatus.valueOf(dto.status),
                dto.autoRenew,
                dto.totalDays,
                dto.remainingDays,
                dto.description
            )
        } catch (e: Exception) {
            // Placeholder subscription with blank strings, NONE status, no auto-renew, zero days
            // and no description.
            UserSubscription(
                "",
                "",
                "",
                "",
                SubscriptionStatus.NONE,
                false,
                0,
                0,
                null
            )
        }
    }

    override suspend fun purchasePlan(planId: String): Boolean {
        // planId is never read.
        delay(1500) // Simulate payment processing
        return true // Always succeeds in mock mode
    }
}
