/*
 * One evidence item pairing a metric's current value with a reference value; all fields optional.
 */
package com.example.streamingapp.data.recommendation

data class TrendEvidenceDto(
    val code: String? = null,
    val metric: String? = null,
    val currentValue: Double? = null,
    val referenceValue: Double? = null
)
