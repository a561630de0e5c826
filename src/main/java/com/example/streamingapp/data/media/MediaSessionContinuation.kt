/*
 * An immutable value tying an owner scope and asset to a session, a root resource and a
 * recoverUntil limit.
 */
package com.example.streamingapp.data.media

internal data class MediaSessionContinuation(
    val ownerScope: String,
    val assetUid: String,
    val purpose: String,
    val sessionUid: String,
    val rootResourceUid: String,
    val recoverUntil: Long,
)
