/*
 * Holds recommendation refresh state as an immutable value, and only identityKey must be given
 * when it is built.
 */
package com.example.streamingapp.recommendation

data class RecommendationRefreshState(
    val revision: Long = 0L,
    val reason: RecommendationRefreshReason? = null,
    val identityKey: String,
    val displayedGeneration: String? = null,
    val seenTitleUids: Set<String> = emptySet(),
)
