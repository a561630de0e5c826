/*
 * Describes one plan; price and nullable originalPrice are Long amounts, and by default a plan
 * applies to movies but not learning.
 */
package com.example.streamingapp.domain.model

data class SubscriptionPlan(
    val id: String,
    val name: String,
    val durationMonths: Int,
    val price: Long,
    val originalPrice: Long?,
    val features: List<String>,
    val isFeatured: Boolean,
    val badge: String?,
    val description: String? = null,
    val imageUrl: String? = null,
    val appliesToMovies: Boolean = true,
    val appliesToLearning: Boolean = false,
    /** Whether the plan can be bought now; a listed plan is, unless the server says otherwise. */
    val isActive: Boolean = true
)
