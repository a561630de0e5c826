/*
 * Data class equality means that equal field values share one streak and one emission in the
 * tracker.
 */
package com.example.streamingapp.presentation.telemetry

data class RecommendationPresentation(
    val identity: String,
    val recommendationId: String? = null,
    val requestId: String?,
    val surface: String,
    val presentationContext: String
)
