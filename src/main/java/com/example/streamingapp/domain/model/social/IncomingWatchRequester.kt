/*
 * Immutable sender details nested in each watch request, compared by value as a data class.
 */
package com.example.streamingapp.domain.model.social

data class IncomingWatchRequester(
    val publicUid: String,
    val displayName: String,
    val avatarUrl: String = "",
)
