/*
 * Records an evidence code with optional metric and current and reference values.
 */
package com.example.streamingapp.domain.trend

data class TrendEvidence(
    val code: String,
    val metric: String? = null,
    val currentValue: Double? = null,
    val referenceValue: Double? = null
)
