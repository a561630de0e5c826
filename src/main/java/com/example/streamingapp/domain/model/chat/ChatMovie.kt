/*
 * Holds one movie added to a chat; contentPublicUid defaults to publicUid, and a null watchedAt
 * ranks oldest when lastClosedPositionMs picks an entry.
 */
package com.example.streamingapp.domain.model.chat

data class ChatMovie(
    val publicUid: String,
    val title: String,
    val contentType: String,
    val addedBy: ChatUser,
    val addedAt: Long,
    val contentPublicUid: String = publicUid,
    val posterUrl: String = "",
    val localPosterKey: String = "",
    val releaseYear: Int? = null,
    val watchedAt: Long? = null,
    val lastPositionMs: Long = 0L,
    val durationMs: Long = 0L,
    val streamUrl: String = ""
)
