package com.example.streamingapp.domain.update

/** Versioned origin configuration for update downloads. */
data class UpdateOriginConfiguration(
    val schema: Int = 1,
    val version: Long = 0L,
    val origin: String = "https://admin-video.streaming.example",
    val automaticFailover: Boolean = false
)
