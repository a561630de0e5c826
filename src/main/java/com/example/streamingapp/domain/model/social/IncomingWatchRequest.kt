/*
 * Immutable, value-compared record of one incoming watch request; expiresAt stays null unless
 * supplied.
 */
package com.example.streamingapp.domain.model.social

data class IncomingWatchRequest(
    val publicUid: String,
    val sessionPublicUid: String,
    val status: String,
    val requester: IncomingWatchRequester,
    val expiresAt: Long? = null,
)
