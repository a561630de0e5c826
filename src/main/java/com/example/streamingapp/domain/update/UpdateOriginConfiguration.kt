package com.example.streamingapp.domain.update

import com.example.streamingapp.BuildConfig

/** Versioned origin configuration for update downloads. */
data class UpdateOriginConfiguration(
    val schema: Int = 1,
    val version: Long = 0L,
    val origin: String = BuildConfig.UPDATE_ORIGIN,
    val automaticFailover: Boolean = false
)
