/*
 * Gson reads one subscription plan from JSON. The three camelCase fields also accept snake_case
 * keys when reading, but serializing always writes the camelCase name.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

data class SubscriptionPlanDto(
    val id: String,
    val name: String,
    @SerializedName(value = "durationMonths", alternate = ["duration_months"]) val durationMonths: Int = 0,
    val price: Long = 0L,
    @SerializedName(value = "originalPrice", alternate = ["original_price"]) val originalPrice: Long? = null,
    val features: List<String>? = null,
    @SerializedName(value = "isFeatured", alternate = ["is_featured"]) val isFeatured: Boolean = false,
    val badge: String? = null,
    val description: String? = null,
)
