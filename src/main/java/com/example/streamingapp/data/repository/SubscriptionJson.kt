/*
 * Carries subscription state parsed from JSON: plan identity, start and end date strings, status,
 * auto-renewal and day counts.
 */
package com.example.streamingapp.data.repository

import com.google.gson.annotations.SerializedName

/**
 * Missing keys default to empty strings, zero days and status NONE, and only description is
 * nullable. Dates remain raw strings and are not parsed here.
 */
internal data class SubscriptionJson(
    @SerializedName(value = "plan_id", alternate = ["planId"])
    val planId: String = "",
    @SerializedName(value = "plan_name", alternate = ["planName"])
    val planName: String = "",
    @SerializedName(value = "start_date", alternate = ["startDate"])
    val startDate: String = "",
    @SerializedName(value = "end_date", alternate = ["endDate"])
    val endDate: String = "",
    val status: String = "NONE",
    @SerializedName(value = "auto_renew", alternate = ["autoRenew"])
    val autoRenew: Boolean = false,
    @SerializedName(value = "total_days", alternate = ["totalDays"])
    val totalDays: Int = 0,
    @SerializedName(value = "remaining_days", alternate = ["remainingDays"])
    val remainingDays: Int = 0,
    val description: String? = null,
)
