/*
 * Groups the title, content type, visibility, playback position and state with an idempotency key
 * for creating a public watch.
 */
package com.example.streamingapp.data.social

data class CreatePublicWatchBody(
    val titlePublicUid: String,
    val contentType: String,
    val publicVisibility: Boolean,
    val positionMs: Long,
    val playbackState: String,
    val idempotencyKey: String,
)
