/*
 * Causes that an accepted invalidation records in the refresh state.
 */
package com.example.streamingapp.recommendation

enum class RecommendationRefreshReason {
    IDENTITY_CHANGED,
    ONBOARDING_COMPLETED,
    MOOD_SELECTION_CHANGED,
    SEEN_ANSWER_CHANGED,
    STALE_FOREGROUND,
    SERVER_GENERATION_CHANGED
}
