/*
 * Records a user's action on one recommended movie, with an optional reject reason and an optional
 * context.
 */
package com.example.streamingapp.domain.model

data class RecommendationFeedback(
    val recommendationId: String,
    val movieId: String,
    val action: FeedbackAction,
    val reason: RejectReason?,
    val context: String?
)
