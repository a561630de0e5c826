/*
 * Immutable chat message; isMine stays false unless set.
 */
package com.example.streamingapp.domain.model.social

data class PublicLiveMessage(
    val publicUid: String,
    val displayName: String,
    val content: String,
    val isMine: Boolean = false,
)
