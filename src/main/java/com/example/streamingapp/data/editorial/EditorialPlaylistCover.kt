/*
 * Chooses how a playlist cover is built: a mode string, slides, and optional media or title uid.
 */
package com.example.streamingapp.data.editorial

data class EditorialPlaylistCover(
    val mode: String = "AUTO", // "AUTO", "TITLE", "SLIDES", "VIDEO", "CATALOG"
    val slides: List<EditorialPlaylistCoverSlide> = emptyList(),
    val mediaUid: String? = null,
    val titleUid: String? = null,
)
