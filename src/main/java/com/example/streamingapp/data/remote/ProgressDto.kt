/*
 * Pairs a seconds count with a timestamp string that Gson maps from the JSON key updated_at.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

data class ProgressDto(
    val seconds: Int,
    @SerializedName("updated_at") val updatedAt: String
)
