/*
 * Holds a subscription's plan, dates, status, auto-renew flag and day counts, with most keys read
 * from either camelCase or snake_case names.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-arg constructor and Gson keeps defaults for
 * missing keys.
 */
data class CurrentSubscriptionDto(
    @SerializedName(value = "planId", alternate = ["plan_id"])
    val planId: String? = null,
    @SerializedName(value = "planName", alternate = ["plan_name"])
    val planName: String? = null,
    @SerializedName(value = "startDate", alternate = ["start_date"])
    val startDate: String? = null,
    @SerializedName(value = "endDate", alternate = ["end_date"])
    val endDate: String? = null,
    val status: String? = null,
    @SerializedName(value = "autoRenew", alternate = ["auto_renew"])
    val autoRenew: Boolean = false,
    @SerializedName(value = "totalDays", alternate = ["total_days"])
    val totalDays: Int = 0,
    @SerializedName(value = "remainingDays", alternate = ["remaining_days"])
    val remainingDays: Int = 0,
    val isLifetime: Boolean = false
)
