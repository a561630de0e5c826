package com.example.streamingapp.domain.model.social

/**
 * Result of a social mutation: [followUid] and [chatRequestUid] are set when
 * present, [status] always.
 */
data class SocialMutationResult(
    val followUid: String? = null,
    val chatRequestUid: String? = null,
    val status: String
)
