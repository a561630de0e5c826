/*
 * Contract for listing subscription plans, reading the user's current subscription and purchasing
 * a plan by id, with a Boolean outcome.
 */
package com.example.streamingapp.domain.repository

import com.example.streamingapp.domain.model.SubscriptionPlan
import com.example.streamingapp.domain.model.UserSubscription

interface SubscriptionRepository {
    suspend fun getPlans(): List<SubscriptionPlan>
    suspend fun getUserSubscription(): UserSubscription
    suspend fun purchasePlan(planId: String): Boolean
}
