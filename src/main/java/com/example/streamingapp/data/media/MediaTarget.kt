/*
 * Pairs a session identifier with a resource identifier as one value-compared target.
 */
package com.example.streamingapp.data.media

internal data class MediaTarget(
    val sessionUid: String,
    val resourceUid: String,
)
