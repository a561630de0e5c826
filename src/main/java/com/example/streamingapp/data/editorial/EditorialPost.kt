/*
 * Holds one editorial post: its ordered slides, author details, comment and share switches, and
 * linked playlists.
 */
package com.example.streamingapp.data.editorial

/**
 * All properties have defaults, so it can be built with no arguments.
 */
data class EditorialPost(
    val template: String = "SLIDER",
    val slides: List<EditorialPostSlide> = emptyList(),
    val authorName: String = "",
    val authorUsername: String? = null,
    val authorAvatarMediaUid: String? = null,
    val commentsEnabled: Boolean = true,
    val shareEnabled: Boolean = false,
    val shareUrl: String? = null,
    val linkedPlaylistUids: List<String> = emptyList(),
    val taggingMode: String = "GLOBAL",
    val audioMediaUid: String? = null,
)
