/*
 * Describes a title shared into a chat, who added it and when, plus its playback state; omitted
 * strings default to empty and positions to zero.
 */
package com.example.streamingapp.data.chat

data class ChatMovieDto(
    val publicUid: String,
    val title: String,
    val contentType: String,
    val addedBy: ChatUserDto,
    val addedAt: Long,
    val contentPublicUid: String = "",
    val posterUrl: String = "",
    val localPosterKey: String = "",
    val releaseYear: Int? = null,
    val watchedAt: Long? = null,
    val lastPositionMs: Long = 0L,
    val durationMs: Long = 0L,
    val streamUrl: String = "",
)
