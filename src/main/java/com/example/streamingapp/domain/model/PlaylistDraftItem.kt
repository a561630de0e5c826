/*
 * Holds one title in a playlist being drafted, with an optional note.
 */
package com.example.streamingapp.domain.model

data class PlaylistDraftItem(
    val titleUid: String,
    val note: String? = null,
    val title: String = "",
    val posterUrl: String = ""
)
