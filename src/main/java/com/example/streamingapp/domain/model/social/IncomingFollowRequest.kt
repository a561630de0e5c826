package com.example.streamingapp.domain.model.social

/** One pending incoming follow request. */
data class IncomingFollowRequest(
    val followRequestUid: String,
    val userUid: String,
    val displayName: String,
    val avatarUrl: String = "",
    val requestedAt: String? = null,
)
